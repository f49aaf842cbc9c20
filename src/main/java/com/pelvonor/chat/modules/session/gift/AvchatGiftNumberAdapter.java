/*
 * Shows the quantities a gift can be sent in as a single-choice row of radio buttons. The chosen
 * item is not stored here but in the hosting activity, as a list position. It is read and written
 * through getmGitNumber and setmGitNumber when the context is a ChatActivity or an AVChatActivity.
 * A click stores the new position and rebinds every row, and getGiftNumber turns the stored
 * position back into a quantity.
 */
package com.pelvonor.chat.modules.session.gift;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.List;

public class AvchatGiftNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Integer> mNumberList;
    private Context mContext;

    public AvchatGiftNumberAdapter(Context context, List<Integer> numberList) {
        mNumberList = numberList;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.avchat_gift_number_item,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // 100000 and 1000000 are shown with their string resources instead of plain digits; every
        // other quantity is shown as its number.
        if (mNumberList.get(position) == 100000) {
            ((ViewHolder) holder).git_number_text.setText(mContext.getResources().getString(R.string.room_gift_number_10w));
        } else if (mNumberList.get(position) == 1000000) {
            ((ViewHolder) holder).git_number_text.setText(mContext.getResources().getString(R.string.room_gift_number_100w));
        } else {
            ((ViewHolder) holder).git_number_text.setText(String.valueOf(mNumberList.get(position)));
        }

        // Stays 0, the first row, when the context is neither activity.
        int selectNumber = 0;

        if (mContext instanceof ChatActivity) {
            selectNumber = ((ChatActivity) mContext).getmGitNumber();
        }

        if (mContext instanceof AVChatActivity) {
            selectNumber = ((AVChatActivity) mContext).getmGitNumber();
        }


        if (position == selectNumber) {
            ((ViewHolder) holder).git_number_text.setChecked(true);
        } else {
            ((ViewHolder) holder).git_number_text.setChecked(false);
        }

        // A stored position past the end of the list, for example 5 with three quantities, also
        // checks the first row.
        if (position == 0 && selectNumber >= mNumberList.size()) {
            ((ViewHolder) holder).git_number_text.setChecked(true);
        }

        ((ViewHolder) holder).git_number_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof ChatActivity) {
                    ((ChatActivity) mContext).setmGitNumber(position);
                }

                if (mContext instanceof AVChatActivity) {
                    ((AVChatActivity) mContext).setmGitNumber(position);
                }
                // Rebinding every row unchecks the previously chosen button, since each bind sets
                // the checked state from the stored position.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return mNumberList.size();
    }

    /**
     * Copies the new quantities into the existing list in place and ignores a null argument. It
     * does not notify the adapter, so the caller triggers the rebind.
     */
    public void setData(List<Integer> numberList) {
        if (null == numberList || null == mNumberList) {
            return;
        }
        mNumberList.clear();
        mNumberList.addAll(numberList);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RadioButton git_number_text;

        public ViewHolder(View inflate) {
            super(inflate);
            git_number_text = (RadioButton) inflate.findViewById(R.id.git_number_text);
        }

    }


    /**
     * Returns the chosen quantity: 0 when the list is empty, 1 when the stored position is past
     * the end, otherwise the value at that position. For example, the list [1, 10, 66] with
     * position 1 gives 10.
     */
    public int getGiftNumber(){
        int selectNumber = 0;

        if (mContext instanceof ChatActivity) {
            selectNumber = ((ChatActivity) mContext).getmGitNumber();
        }

        if (mContext instanceof AVChatActivity) {
            selectNumber = ((AVChatActivity) mContext).getmGitNumber();
        }

        if (mNumberList.size() == 0) {
            return 0;
        }

        if (selectNumber >= mNumberList.size()) {
            return 1;
        } else {
            return mNumberList.get(selectNumber);
        }
    }


}
