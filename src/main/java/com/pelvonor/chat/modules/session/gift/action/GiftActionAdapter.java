/*
 * Shows one page of a shared room-activity list in a grid, with an icon and title per cell, and
 * opens a web view for the tapped entry. Each instance gets the full list and a start offset, so
 * several adapters, one per pager page, share one list and each shows its own slice of at most
 * GiftActionView.GIFT_PER_PAGE items. The static selection value is shared by every instance
 * through its static accessors.
 */
package com.pelvonor.chat.modules.session.gift.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.model.GiftActionList;
import com.pelvonor.chat.modules.chatroom.js.RoomGiftStarJS;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftActionAdapter extends BaseAdapter {

    public List<GiftActionList.RoomActivityBean> bagItemList = new ArrayList<>();
    private Context context;
    /**
     * Static, so one value serves every page's adapter at once; -1 is its starting value.
     */
    private static int selected = -1;
    /**
     * Absolute index in the shared list of this page's first cell, a multiple of the page size as
     * set up by GiftActionView.
     */
    private int startIndex;

    public GiftActionAdapter(Context mContext, List<GiftActionList.RoomActivityBean> bagItemList, int startIndex) {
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

    @Override
    public int getCount() {
        // Cells left from this page's offset, capped at the page size; with 14 items and
        // startIndex 12 this gives min(2, 6) = 2.
        return Math.min(bagItemList.size() - startIndex, GiftActionView.GIFT_PER_PAGE);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Turns the page-local position into the absolute list index, so position 3 on the page
        // starting at 6 has id 9.
        return startIndex + position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and caches child views only for a new cell; a recycled cell brings its
        // ViewHolder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.room_gift_action_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.root_view = convertView.findViewById(R.id.root);
            viewHolder.imageView_action = (ImageView) convertView.findViewById(R.id.gift_action_item_img);
            viewHolder.textView_action = (TextView) convertView.findViewById(R.id.gift_action_item_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int count = bagItemList.size();
        final int index = startIndex + position;
        // Binds only indices inside the list.
        if (index < count) {
            GiftActionList.RoomActivityBean item = bagItemList.get(index);

            if (item != null) {
                OtherUtils.displayImage(context,item.getIcon(),viewHolder.imageView_action);
                viewHolder.textView_action.setText(item.getTitle());
            }

        }

        // The listener is set again on every bind, so a recycled cell opens the entry it now
        // shows, not the one it showed before.
        viewHolder.root_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String string = bagItemList.get(index).getUrl();
                String title = bagItemList.get(index).getTitle();

                // An entry with a null or empty URL does nothing when tapped.
                if (null != string && !StringUtil.isEmpty(string)){

                    MyWebView.getInstance()
                            .setTitle(title)
                            .setUrl(string)
                            .setTitle_color(R.color.black3)
                            .setTop_color(R.color.white)
                            .setJSObj(new RoomGiftStarJS(context))
                            .show(context);

                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        View root_view;
        ImageView imageView_action;
        TextView textView_action;
    }
}
