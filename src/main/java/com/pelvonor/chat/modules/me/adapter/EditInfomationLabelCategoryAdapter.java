/*
 * Lists tag categories in a RecyclerView, each row holding a title and a non-scrolling grid driven
 * by its own EditInfomationLabelAdapter. Every bind hands that inner adapter the row's tag list
 * together with the same selected list. All grids therefore check against one selection.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.NoScrollGridView;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.model.Tag_system_data;

import java.util.ArrayList;
import java.util.List;

public class EditInfomationLabelCategoryAdapter extends RecyclerView.Adapter<EditInfomationLabelCategoryAdapter.ViewHolder> {

    private List<Tag_system_data.TagSystemDataBean> allTagList = new ArrayList<>();
    private final Context mContext;
    private ArrayList<Tag> mSelectedDataList = new ArrayList<>();

    public EditInfomationLabelCategoryAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.me_edit_information_label_type_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rebinding replaces the inner grid's data each time, so a recycled row shows the new
        // category's tags and current checks.
        holder.tag_category.setText(allTagList.get(position).getCategory());
        ((EditInfomationLabelAdapter) holder.tag_list.getAdapter()).setData(allTagList.get(position).getList(), mSelectedDataList);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return allTagList.size();
    }

    /**
     * Inner class so it can reach mContext. The grid's adapter is created once per holder and
     * reused across binds, and each creation registers a delete listener on the selected-tag
     * adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tag_category;
        NoScrollGridView tag_list;

        public ViewHolder(View view) {
            super(view);
            tag_category = (TextView) view.findViewById(R.id.tag_category);
            tag_list = (NoScrollGridView) view.findViewById(R.id.tag_list);
            tag_list.setAdapter(new EditInfomationLabelAdapter(mContext));
        }
    }

    /**
     * Stores both lists by reference and redraws every row; each inner grid compares names against
     * the selected list.
     */
    public void setData(List<Tag_system_data.TagSystemDataBean> allTagList, ArrayList<Tag> userSeleted) {
        this.mSelectedDataList = userSeleted;
        this.allTagList = allTagList;
        notifyDataSetChanged();

    }
}
