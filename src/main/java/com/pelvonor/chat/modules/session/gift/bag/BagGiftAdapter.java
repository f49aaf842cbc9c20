/*
 * Shows one page of the user's bag items in a grid, with icon, name and count per cell, and
 * highlights the selected item. Each instance gets the full list and a start offset, and shows at
 * most eight items from there. The selection and the previous selection are static absolute list
 * indices, set by callers through the static accessors and shared by every page's adapter, so the
 * highlight follows the item across pages when cells are rebound.
 */
package com.pelvonor.chat.modules.session.gift.bag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class BagGiftAdapter extends BaseAdapter {

    public List<BagItemList.BagItem> bagItemList = new ArrayList<>();
    private Context context;
    /**
     * Absolute index of the highlighted item in the full list, shared by all instances; -1 leaves
     * every cell unhighlighted.
     */
    private static int selected = -1;
    /**
     * Static like selected; here it is only stored and returned through its accessors.
     */
    private static int pre_selected = -1;
    private int startIndex;

    public BagGiftAdapter(Context mContext, List<BagItemList.BagItem> bagItemList, int startIndex) {
        this.context = mContext;
        this.startIndex = startIndex;
        this.bagItemList = bagItemList;
    }

    public static void setSelected(int se) {
        selected = se;
    }

    public static int getSelected() {
        return selected;
    }

    public static int getPre_selected() {
        return pre_selected;
    }

    public static void setPre_selected(int pre_selected) {
        BagGiftAdapter.pre_selected = pre_selected;
    }

    @Override
    public int getCount() {
        // Eight cells per page: with 10 items and startIndex 8 this gives min(2, 8) = 2.
        return Math.min(bagItemList.size() - startIndex, 8);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Absolute list index of the cell, e.g. position 1 on the page starting at 8 has id 9.
        return startIndex + position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are looked up only for a new cell; a recycled cell brings its ViewHolder in
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.room_bag_gift_item, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.root_view = convertView.findViewById(R.id.root);
            viewHolder.imageView_gift = (ImageView) convertView.findViewById(R.id.imageView_gift_icon);
            viewHolder.textView_name = (TextView) convertView.findViewById(R.id.textView_name);
            viewHolder.textView_num = (TextView) convertView.findViewById(R.id.textView_num);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int count = bagItemList.size();
        int index = startIndex + position;
        // Only indices inside the list are bound.
        if (index < count) {
            BagItemList.BagItem item = bagItemList.get(index);

            if (item != null) {
                OtherUtils.displayImage(context,item.getItem().getFilename(),viewHolder.imageView_gift);
                viewHolder.textView_name.setText(item.getItem().getName());
                viewHolder.textView_num.setText(item.getNumber());
            }

            // Compares the absolute index, so selected = 9 highlights position 1 on the page
            // starting at 8; both branches set a value so a recycled cell never keeps an old
            // highlight.
            viewHolder.textView_num.setTextColor(selected == index ? context.getResources().getColor(R.color.room_msg_text_nickname_new) : context.getResources().getColor(R.color.white60));
            // A null background removes the highlight drawable from cells that are not selected.
            viewHolder.root_view.setBackgroundDrawable(selected == index ? context.getResources().getDrawable(R.drawable.room_gift_item_bg) : null);
        }

        return convertView;
    }

    class ViewHolder {

        View root_view;
        ImageView imageView_gift;
        TextView textView_name;
        TextView textView_num;

    }
}
