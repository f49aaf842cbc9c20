/*
 * Binds one page of up to eight gift cells for the room gift grid, showing an icon, star and luck
 * badges, a name and a coin price, and highlights the selected gift. Each instance covers the
 * gifts from its startIndex onward in a list it shares with the other pages. The selection is an
 * absolute list index kept in this class's own static fields, separate from AvchatGiftAdapter's.
 * Binding the selected cell reports its intro to the registered GiftSelectedListener.
 */
package com.pelvonor.chat.modules.session.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends BaseAdapter {

    private Context context;
    public List<GiftList.GiftItem> giftItemList = new ArrayList<>();
    private int startIndex;
    /**
     * Absolute index of the highlighted gift, or -1 for none, shared by all instances.
     */
    private static int selected = -1;
    /**
     * The earlier selection, set by callers through setPre_selected; this class only stores and
     * returns it.
     */
    private static int pre_selected = -1;
    private GiftSelectedListener listener;

    public static void setSelected(int se) {
        selected = se;
    }

    public static int getSelected() {
        return selected;
    }

    public static int getPre_selected() {
        return pre_selected;
    }

    public static void setPre_selected(int selected) {
        pre_selected = selected;
    }

    public void setGiftSelectedListener(GiftSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * startIndex is the absolute index of the page's first cell. The list is kept by reference and
     * replaces the default empty list.
     */
    public GiftAdapter(Context mContext, List<GiftList.GiftItem> giftList, int startIndex) {
        this.context = mContext;
        this.startIndex = startIndex;
        this.giftItemList = giftList;
    }

    /**
     * Remaining gifts from startIndex, capped at eight; for example, 20 gifts with startIndex 16
     * give 4.
     */
    public int getCount() {
        return Math.min(giftItemList.size() - startIndex, 8);
    }

    public Object getItem(int position) {
        return null;
    }

    /**
     * Ids are absolute indexes into giftItemList.
     */
    public long getItemId(int position) {
        return startIndex + position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Each view is inflated once, and its looked-up children are kept in the tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.room_gift_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.root_view = convertView.findViewById(R.id.root);
            viewHolder.imageView_gift = (ImageView) convertView.findViewById(R.id.imageView_gift_icon);
            viewHolder.imageView_award = (ImageView) convertView.findViewById(R.id.imageView_gift_award);
            viewHolder.imageView_xingyun = (ImageView) convertView.findViewById(R.id.imageView_gift_xingyun);
            viewHolder.textView_price = (TextView) convertView.findViewById(R.id.textView_price);
            viewHolder.textView_name = (TextView) convertView.findViewById(R.id.textView_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int count = giftItemList.size();
        int index = startIndex + position;
        // A cell whose index is past the end of the list is returned without being filled or
        // styled.
        if (index < count) {
            GiftList.GiftItem gItem = giftItemList.get(index);
            if (gItem != null) {
                OtherUtils.displayImage(context, gItem.getFilename(), viewHolder.imageView_gift);
                viewHolder.imageView_award.setVisibility(gItem.isStar() ? View.VISIBLE : View.GONE);
                viewHolder.imageView_xingyun.setVisibility(gItem.isLuck() ? View.VISIBLE : View.GONE);
                viewHolder.textView_name.setText(gItem.getName());
                viewHolder.textView_price.setText(OtherUtils.format3Num(gItem.getPrice()) + context.getResources().getString(R.string.text_coin));
            }
            // Every bind of the selected cell calls the listener, so a refresh re-sends the intro;
            // a null gift is highlighted without a callback.
            if (getSelected() == index) {
                viewHolder.root_view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.room_gift_item_bg));

                if (listener != null && gItem != null) {
                    listener.onGiftSelected(getSelected(), gItem.getIntro());
                }

                viewHolder.textView_price.setTextColor(context.getResources().getColor(R.color.room_msg_text_nickname_new));
            } else {
                // Recycled views can carry an earlier highlight, so the plain background and price
                // colour are restored.
                viewHolder.root_view.setBackgroundDrawable(null);
                viewHolder.textView_price.setTextColor(context.getResources().getColor(R.color.white60));
            }
        }
        return convertView;
    }

    static class ViewHolder {
        View root_view;
        ImageView imageView_gift;
        ImageView imageView_award;
        ImageView imageView_xingyun;
        TextView textView_name;
        TextView textView_price;
    }
}
