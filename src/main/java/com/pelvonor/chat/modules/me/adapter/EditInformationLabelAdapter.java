/*
 * Binds a list of tags to RecyclerView rows, each showing the tag name on a background chosen by
 * its category. The category is compared with the first four entries of a string-array resource
 * loaded in the constructor. The index of the matching entry picks a drawable from a parallel
 * four-entry array. Tapping any row opens the label editing screen with the whole tag list. The
 * screen is started for a result through the owning activity, with request code 10.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.modules.me.EditInformationActivity;
import com.pelvonor.chat.modules.me.EditInformationLabelActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditInformationLabelAdapter extends RecyclerView.Adapter<EditInformationLabelAdapter.ViewHolder>{

    private Context mContext;
    private EditInformationActivity mLabelActivity;
    private ArrayList<Tag> labelList;
    private List<String> titleList = new ArrayList<>();
    /**
     * Parallel to titleList: index i here is the background for the category at titleList index i,
     * so both must keep the same order. titleList needs at least four entries, or onBindViewHolder
     * can go past its end when no earlier entry matches.
     */
    private final int[] mTextBackageSelected = new int[]
            {R.drawable.me_edit_information_label_orange_selected, R.drawable.me_edit_information_label_green_selected,
                    R.drawable.me_edit_information_label_blue_selected,R.drawable.me_edit_information_label_red_selected};

    public EditInformationLabelAdapter(Context context, ArrayList<Tag> arrayList, EditInformationActivity labelActivity){
        // Only the application context is kept for building the Intent. Launching goes through the
        // activity reference, because startActivityForResult must run on an activity for the
        // result to come back to it.
        mContext = context.getApplicationContext();
        mLabelActivity = labelActivity;
        labelList = arrayList;
        // Arrays.asList returns a fixed-size list backed by the resource array. It replaces the
        // empty ArrayList from the field initializer.
        titleList = Arrays.asList(context.getResources().getStringArray(R.array.me_edit_lable_title));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_edit_information_label_adapter,null,false);
        final ViewHolder viewHolder = new ViewHolder(view);
        // The listener does not look at which row was tapped; every row sends the full labelList.
        // An ArrayList goes through putExtra's Serializable overload, so the Tag items must be
        // serializable when the intent is sent.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,EditInformationLabelActivity.class);
                intent.putExtra("label",labelList);
                mLabelActivity.startActivityForResult(intent,10);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(labelList.get(position).getName());
        // Example: a tag whose category equals titleList.get(1) gets the drawable at index 1. A
        // category that matches none of the four, including a null one since equals(null) is
        // false, reaches the final branch and reuses index 2.
        if (titleList.get(0).equals(labelList.get(position).getCategory())) {
            holder.textView.setBackgroundResource(mTextBackageSelected[0]);
        } else if (titleList.get(1).equals(labelList.get(position).getCategory())) {
            holder.textView.setBackgroundResource(mTextBackageSelected[1]);
        } else if (titleList.get(2).equals(labelList.get(position).getCategory())) {
            holder.textView.setBackgroundResource(mTextBackageSelected[2]);
        } else if (titleList.get(3).equals(labelList.get(position).getCategory())) {
            holder.textView.setBackgroundResource(mTextBackageSelected[3]);
        } else {
            holder.textView.setBackgroundResource(mTextBackageSelected[2]);
        }
    }

    @Override
    public int getItemCount() {
        return labelList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        /**
         * Shadows the base class's public itemView field with the same view, so both names refer
         * to one object.
         */
        View itemView;
        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.textView = (TextView) itemView.findViewById(R.id.me_edit_item_label_text);
        }
    }
}
