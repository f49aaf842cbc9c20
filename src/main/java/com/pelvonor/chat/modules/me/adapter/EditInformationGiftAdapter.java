/*
 * Shows gift items in a list widget, one row per item with its picture, name and price. getView
 * reuses a recycled row when it is given one and reads that row's cached child views from its tag.
 * Otherwise it inflates a new row and stores a ViewHolder on it. The list is held by reference.
 * updateGiftListData only swaps that reference and does not notify any observer itself.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.GiftSendList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class EditInformationGiftAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds the caller's list directly, so later changes the caller makes to it show through
     * getCount and getView. A null list throws NullPointerException the first time the widget asks
     * for the count.
     */
    private List<GiftSendList.GiftItem> giftList;

    public EditInformationGiftAdapter(Context context, List<GiftSendList.GiftItem> list){
        mContext = context;
        giftList = list;
    }

    @Override
    public int getCount() {
        return giftList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder caches the three findViewById results, so a reused row skips the lookup.
        ViewHolder mViewHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_edit_information_gift, null);
            mViewHolder = new ViewHolder();
            mViewHolder.giftImage = (ImageView) convertView.findViewById(R.id.edit_information_gift_picture);
            mViewHolder.giftName = (TextView) convertView.findViewById(R.id.edit_information_gift_name);
            mViewHolder.giftPrice = (TextView) convertView.findViewById(R.id.edit_information_gift_price);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }


        // Every field is set on each call, because a reused row still holds the values of whatever
        // item it showed before.
        OtherUtils.displayImage(mContext, giftList.get(position).getFilename(), mViewHolder.giftImage);

        mViewHolder.giftName.setText(giftList.get(position).getName());
        // Appending "" turns the price into text. If the price is an int, passing it bare to
        // setText would be read as a string resource id.
        mViewHolder.giftPrice.setText(giftList.get(position).getPrice() + "");

        return convertView;
    }


    class ViewHolder {
        ImageView giftImage;
        TextView giftName;
        TextView giftPrice;
    }

    public void updateGiftListData(List<GiftSendList.GiftItem> list){
        this.giftList = list;
    }

}
