/*
 * Shows a list of gift quantities as radio buttons and keeps the chosen row in the static
 * GiftPickerView.selectednumber, which is shared with the picker rather than held in the adapter.
 * A click stores the clicked position there and rebinds every row so the checked state follows it.
 * getGiftNumber reads the same index back to turn it into a quantity. An index past the end of the
 * list makes the first row show checked and the quantity fall back to 1.
 */
package com.pelvonor.chat.modules.session.gift;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.pelvonor.chat.R;

import java.util.List;

public class GiftNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Integer> mNumberList;
    private Context mContext;

    public GiftNumberAdapter(Context context, List<Integer> numberList) {
        mNumberList = numberList;
        mContext = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the item layout's own layout_ attributes are not
        // applied; RecyclerView supplies default layout params instead.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.room_gift_number_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Two values get labels from string resources instead of digits, 100000 and 1000000; any
        // other value, e.g. 520, is shown as its decimal text.
        if (mNumberList.get(position) == 100000) {
            ((ViewHolder) holder).git_number_text.setText(mContext.getResources().getString(R.string.room_gift_number_10w));
        } else if (mNumberList.get(position) == 1000000) {
            ((ViewHolder) holder).git_number_text.setText(mContext.getResources().getString(R.string.room_gift_number_100w));
        } else {
            ((ViewHolder) holder).git_number_text.setText(String.valueOf(mNumberList.get(position)));

        }


        if (position == GiftPickerView.selectednumber) {
            ((ViewHolder) holder).git_number_text.setChecked(true);

        } else {
            ((ViewHolder) holder).git_number_text.setChecked(false);
        }
        // When the shared index is out of range for this list, e.g. 5 with only 3 quantities,
        // position 0 is checked so one button still appears chosen, while getGiftNumber returns 1
        // rather than that row's value.
        if (position == 0 && GiftPickerView.selectednumber >= mNumberList.size()) {
            ((ViewHolder) holder).git_number_text.setChecked(true);
        }
        ((ViewHolder) holder).git_number_text.setOnClickListener(new View.OnClickListener() {
                                                                     @Override
                                                                     public void onClick(View v) {
                                                                         // position was captured at bind time; the full
                                                                         // rebind lets the comparison above uncheck the
                                                                         // previously chosen button.
                                                                         GiftPickerView.selectednumber = position;
                                                                         GiftNumberAdapter.this.notifyDataSetChanged();
                                                                     }
                                                                 }
        );
    }

    @Override
    public int getItemCount() {
        return mNumberList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RadioButton git_number_text;

        public ViewHolder(View inflate) {
            super(inflate);
            git_number_text = (RadioButton) inflate.findViewById(R.id.git_number_text);
        }

    }

    /**
     * Refills the existing list in place, so the list given to the constructor is changed; no
     * notify is issued here. Null input leaves everything unchanged.
     */
    public void setData(List<Integer> numberList) {
        if (numberList == null || mNumberList == null) {
            return;
        }

        mNumberList.clear();
        mNumberList.addAll(numberList);
    }

    /**
     * Returns 0 for an empty list, 1 when the shared index is out of range, otherwise the quantity
     * stored at that index.
     */
    public int getGiftNumber() {
        if (mNumberList.size() == 0) {
            return 0;
        } else {
            if (GiftPickerView.selectednumber >= mNumberList.size()) {
                return 1;
            } else {
                return mNumberList.get(GiftPickerView.selectednumber);
            }
        }
    }
}
