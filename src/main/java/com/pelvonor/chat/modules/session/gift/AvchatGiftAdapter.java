/*
 * Binds one page of up to eight gift cells in a grid, each showing an icon, star and luck badges,
 * a name and a price in coins. Every page adapter gets the same gift list plus its page's start
 * offset. The selected gift is kept as an absolute list index in static fields shared by all
 * instances, so the highlight on any page follows one selection. Binding the selected cell reports
 * its intro to the registered GiftSelectedListener.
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

import java.util.List;

public class AvchatGiftAdapter extends BaseAdapter {

    private Context context;
    public List<GiftList.GiftItem> giftItemList;
    private int startIndex;
    /**
     * Absolute index into giftItemList of the highlighted gift, or -1 for none. Because it is
     * static, every page and every instance reads the same value.
     */
    private static int selected = -1;
    /**
     * The selection held before the latest change. AvchatGiftView compares its page with the new
     * one to refresh the page that loses its highlight.
     */
    private static int pre_selected = -1;
    private GiftSelectedListener listener;


    public static void setSelected(int se) {
        selected = se;
    }

    public static int getSelected() {
        return selected;
    }

    public static void setPre_selected(int se) {
        pre_selected = se;
    }

    public static int getPre_selected() {
        return pre_selected;
    }

    public void setGiftSelectedListener(GiftSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * startIndex is the absolute index of this page's first cell; AvchatGiftView passes multiples
     * of eight.
     */
    public AvchatGiftAdapter(Context mContext, List<GiftList.GiftItem> giftList, int startIndex) {
        this.context = mContext;
        this.startIndex = startIndex;
        this.giftItemList = giftList;
    }

    /**
     * Cells on this page are the gifts left from startIndex, capped at eight; for example, 17
     * gifts with startIndex 16 give 1.
     */
    public int getCount() {
        return Math.min(giftItemList.size() - startIndex, 8);
    }

    public Object getItem(int position) {
        return null;
    }

    /**
     * Ids are absolute list indexes; for example, position 3 on the page starting at 8 gives 11.
     */
    public long getItemId(int position) {
        return startIndex + position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view brings its holder in the tag, so child lookups happen only once per
        // inflated view.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.avchat_gift_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.rl_root = convertView.findViewById(R.id.rl_root);
            viewHolder.iv_gift_icon = (ImageView) convertView.findViewById(R.id.iv_gift_icon);
            viewHolder.avchat_gift_award = (ImageView) convertView.findViewById(R.id.avchat_gift_award);
            viewHolder.avchat_gift_xingyun = (ImageView) convertView.findViewById(R.id.avchat_gift_xingyun);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int count = giftItemList.size();
        int index = startIndex + position;
        if (index < count) {
            GiftList.GiftItem gItem = giftItemList.get(index);
            if (gItem != null) {
                OtherUtils.displayImage(context, gItem.getFilename(), viewHolder.iv_gift_icon);
                viewHolder.avchat_gift_award.setVisibility(gItem.isStar() ? View.VISIBLE : View.GONE);
                viewHolder.avchat_gift_xingyun.setVisibility(gItem.isLuck() ? View.VISIBLE : View.GONE);
                viewHolder.tv_name.setText(gItem.getName());
                viewHolder.tv_price.setText(OtherUtils.format3Num(gItem.getPrice()) + context.getResources().getString(R.string.text_coin));
            }
            // Selection is compared by absolute index. Each bind of the selected cell, including
            // every rebind after notifyDataSetChanged, calls the listener again. A null gift still
            // gets the highlight but no callback.
            if (AvchatGiftAdapter.getSelected() == index) {
                viewHolder.rl_root.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.avchat_gift_item_bg));
                if (listener != null &&  null !=gItem) {
                    listener.onGiftSelected(AvchatGiftAdapter.getSelected(), gItem.getIntro());
                }
                viewHolder.tv_price.setTextColor(context.getResources().getColor(R.color.room_msg_text_nickname_new));
            } else {
                // Recycled views may carry the highlight from an earlier bind, so the plain
                // background and price colour are set back explicitly.
                viewHolder.rl_root.setBackgroundDrawable(null);
                viewHolder.tv_price.setTextColor(context.getResources().getColor(R.color.white60));
            }
        }
        return convertView;
    }

    static class ViewHolder {
        View rl_root;
        ImageView iv_gift_icon;
        ImageView avchat_gift_award;
        ImageView avchat_gift_xingyun;
        TextView tv_name;
        TextView tv_price;
    }
}
