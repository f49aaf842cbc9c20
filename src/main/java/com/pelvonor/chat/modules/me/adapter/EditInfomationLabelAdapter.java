/*
 * Binds one category's tags as checkboxes and keeps their checked state in step with the shared
 * selected-tag strip. Each tap goes through the strip adapter's addTag toggle. Deletions from the
 * strip call back into this adapter, so its checks are recomputed.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.modules.me.EditInformationLabelActivity;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;

public class EditInfomationLabelAdapter extends BaseAdapter {

    private ArrayList<Tag> mAllTagList = new ArrayList<>();
    private ArrayList<Tag> mUserSeleted = new ArrayList<>();
    private final Context mContext;
    private final EditInfomationLabelSelectedAdapter selectedAdapter;

    /**
     * The context must be an EditInformationLabelActivity whose selected-tag view already has its
     * adapter set. Each construction registers one more delete listener on that adapter.
     */
    public EditInfomationLabelAdapter(Context context) {
        this.mContext = context;
        selectedAdapter = (EditInfomationLabelSelectedAdapter) ((EditInformationLabelActivity) mContext).getSelectedTagView().getAdapter();
        selectedAdapter.addDelListener(new EditInfomationLabelSelectedAdapter.DelListener() {
            @Override
            public void delTag() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return mAllTagList.size();
    }

    @Override
    public Object getItem(int i) {
        return mAllTagList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Tag ids are parsed as numbers, so a non-numeric id throws NumberFormatException.
        return Long.parseLong(mAllTagList.get(i).getId());
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.me_edit_information_label_item, null);
            view.setTag(new ViewHolder(view));
        }
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.label.setText(mAllTagList.get(i).getName());
        viewHolder.label.setBackgroundResource(ImageRes.getTagEditBgColor(mAllTagList.get(i).getCategory()));
        // Resets a recycled view to unchecked; the real state is set after the name match below.
        viewHolder.label.setChecked(false);
        viewHolder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CheckBox has already toggled itself when onClick runs, so isChecked() true
                // means the user is adding a tag. With nine already selected, that add is undone
                // and a toast shows the count.
                if (selectedAdapter.getCount() >= 9 && viewHolder.label.isChecked()) {
                    viewHolder.label.setChecked(false);
                    ToastUtils.getInstance()
                            .showToast(mContext, mContext.getString(R.string.me_edit_label_select, selectedAdapter.getCount()));
                } else {
                    // addTag toggles by name and returns whether the tag is now selected, e.g.
                    // false when it was already there and got removed.
                    viewHolder.label.setChecked(selectedAdapter.addTag(mAllTagList.get(i)));
                }
            }
        });
        boolean isSelect = false;
        // Selection is matched by name, not id, against the list given to setData.
        for (Tag data : mUserSeleted) {
            if (data.getName().equals(mAllTagList.get(i).getName())) {
                isSelect = true;
                break;
            }
        }
        viewHolder.label.setChecked(isSelect);
        return view;
    }

    public void setData(ArrayList<Tag> allTagList, ArrayList<Tag> userSeleted) {
        // Keeps the caller's lists as given rather than copying them.
        this.mAllTagList = allTagList;
        this.mUserSeleted = userSeleted;
        notifyDataSetChanged();

    }

    static class ViewHolder {
        final CheckBox label;

        public ViewHolder(View view) {
            label = (CheckBox) view.findViewById(R.id.label);
        }
    }
}
