/*
 * Backs one page of the motion picker grid, showing at most eight motion icons taken from a shared
 * list starting at a fixed offset. MotionView creates one instance per page, with offsets 0, 8, 16
 * and so on. The selected and previously selected indexes are static, so every page's adapter
 * reads and writes the same pair. Those indexes are absolute positions in the full list, not
 * positions within one page.
 */
package com.pelvonor.chat.modules.session.motion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.MotionList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/**
 * 动作，表情设置适配器
 */

public class MotionAdapter extends BaseAdapter {
    /**
     * Absolute index of the chosen motion, or -1 for none; static so a selection made on one page
     * is visible to the adapters of every other page.
     */
    private static int selected = -1;
    /**
     * Absolute index that was selected before the current one, or -1; MotionView uses it to find
     * the page that needs redrawing.
     */
    private static int pre_selected = -1;
    private final Context context;
    private final int startIndex;
    private final List<MotionList.MotionItem> motionItemList;

    public static void setSelected(int selectedIndex) {
        selected = selectedIndex;
    }

    public static int getSelected() {
        return selected;
    }

    public static int getPre_selected() {
        return pre_selected;
    }

    public static void setPre_selected(int pre_selected) {
        MotionAdapter.pre_selected = pre_selected;
    }

    public MotionAdapter(Context context, List<MotionList.MotionItem> motionItemList, int startIndex) {
        this.context = context;
        this.startIndex = startIndex;
        this.motionItemList = motionItemList;
    }

    @Override
    public int getCount() {
        // Remaining items past the offset, capped at one page; for example, 19 items with
        // startIndex 16 gives 3 cells.
        return Math.min(motionItemList.size() - startIndex, 8);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the absolute position in the full list, not the position within this page.
        return startIndex + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A ViewHolder is stored as the tag so that recycled cells skip the findViewById
            // lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.room_motion_item, null);
            viewHolder = new ViewHolder();
            viewHolder.root_view = convertView.findViewById(R.id.root);
            viewHolder.iv_motion_icon = (ImageView) convertView.findViewById(R.id.iv_motion_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        int count = motionItemList.size();
        int index = startIndex + position;
        // Only loads a cover when the absolute index falls inside the list and the item is
        // non-null.
        if (index < count) {
            MotionList.MotionItem item = motionItemList.get(index);
            if (item != null) {
                OtherUtils.displayImage(context, item.getCover(), viewHolder.iv_motion_icon);
            }
        }

        return convertView;
    }

    class ViewHolder {
        View root_view;
        ImageView iv_motion_icon;
    }
}
