/*
 * Backs the strip of chosen tags, each shown with a cancel icon. The nine-tag limit is applied in
 * addNewEditLabel and in the category grids' click checks. Selection is a name-keyed toggle in
 * addTag, and every change reports the new count to EditInformationLabelActivity and redraws.
 * Removing a tag with its cancel icon also notifies each registered DelListener, so the category
 * grids recompute their checkboxes.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.modules.me.EditInformationLabelActivity;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;

public class EditInfomationLabelSelectedAdapter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<Tag> mSelectedDataList = new ArrayList<>();
    /**
     * Grids that must refresh after a removal here; null entries are skipped when firing.
     */
    private ArrayList<DelListener> delListeners = new ArrayList<>();

    public EditInfomationLabelSelectedAdapter(Context context) {
        this.mContext = context;
    }

    public void addDelListener(DelListener delListener) {
        delListeners.add(delListener);
    }

    public interface DelListener {
        void delTag();
    }

    @Override
    public int getCount() {
        return mSelectedDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return mSelectedDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.me_edit_information_label_selected, null);
            holder = new ViewHolder();
            holder.mSelectedText = (TextView) view.findViewById(R.id.me_edit_selected_tv);
            holder.mSelectedCancel = (ImageView) view.findViewById(R.id.me_edit_selected_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A null entry leaves the recycled text and background as they were.
        if (mSelectedDataList.get(position) != null) {
            holder.mSelectedText.setText(mSelectedDataList.get(position).getName());
            holder.mSelectedText.setBackgroundResource(ImageRes.getTagBgColor(mSelectedDataList.get(position).getCategory()));
        }
        holder.mSelectedCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes by the position bound to this view, then updates the activity's count
                // before the listeners run.
                mSelectedDataList.remove(position);
                ((EditInformationLabelActivity) mContext).setSelectCount(mSelectedDataList.size());
                notifyDataSetChanged();
                if (delListeners.size() > 0) {
                    for (DelListener data : delListeners) {
                        if (data != null) {
                            data.delTag();
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * Toggles by name: an entry with the same name is removed and false returned; otherwise the
     * new tag is appended and true returned. E.g. with [A, B], addTag(B) leaves [A] and returns
     * false, and addTag(C) then gives [A, C] and true. The count update and redraw happen in both
     * cases.
     */
    public boolean addTag(Tag entry) {
        boolean is = true;
        for (int i = 0; i < mSelectedDataList.size(); i++) {
            if (mSelectedDataList.get(i).getName().equals(entry.getName())) {
                mSelectedDataList.remove(i);
                is = false;
                break;
            }
        }
        if (is) {
            mSelectedDataList.add(entry);
        }
        ((EditInformationLabelActivity) mContext).setSelectCount(mSelectedDataList.size());
        notifyDataSetChanged();
        return is;
    }

    public void setData(ArrayList<Tag> userSeleted) {
        // Adopts the caller's list as the live selection without copying, so later edits here
        // change that list too.
        this.mSelectedDataList = userSeleted;
        ((EditInformationLabelActivity) mContext).setSelectCount(mSelectedDataList.size());
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Tag> getData() {
        return mSelectedDataList;
    }

    class ViewHolder {
        TextView mSelectedText;
        ImageView mSelectedCancel;
    }

    /**
     * Custom labels go under the 自定义 category. At nine tags the input is refused with a toast, and
     * nothing happens unless activity is an EditInformationLabelActivity. Because addTag toggles
     * by name, entering a name already selected removes it instead of adding a duplicate.
     */
    public void addNewEditLabel(Activity activity, String inputText) {
        if (this.getCount() >= 9) {
            ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.me_edit_label_select, this.getCount()));
        } else {
            if (activity instanceof EditInformationLabelActivity) {
                Tag entry = new Tag();
                entry.setCategory("自定义");
                entry.setName(inputText);
                addTag(entry);
                notifyDataSetChanged();
            }
        }
    }
}
