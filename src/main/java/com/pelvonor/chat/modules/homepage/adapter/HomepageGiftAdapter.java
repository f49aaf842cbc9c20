/*
 * Feeds a strip of gift thumbnails from its own copy of the list given to setData, drawing each
 * row in the shared s_item_thumb layout with the gift's image and an "x" count. setData is the
 * only way the rows change, and it redraws after each replacement.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.GiftLogList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of gifts on a home page (sent or received): each shows the gift and how many.
 */
public class HomepageGiftAdapter extends BaseAdapter {
    private final Context context;
    private final List<GiftLogList.GiftLogListBean> data = new ArrayList<>();

    public HomepageGiftAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries into its own list, so later changes to the caller's list don't show until
     * setData runs again; null empties the strip.
     */
    public void setData(List<GiftLogList.GiftLogListBean> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public GiftLogList.GiftLogListBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever setData reorders the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused; the image and text are both set every time, so it
        // never shows an earlier gift.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.s_item_thumb, parent, false);
        // The count follows an "x": a number of 3 shows "x3".
        GiftLogList.GiftLogListBean gift = data.get(position);
        OtherUtils.displayImage(context, gift.getFilename(), (ImageView) view.findViewById(R.id.s_thumb_image));
        ((TextView) view.findViewById(R.id.s_thumb_text)).setText("x" + gift.getNumber());
        return view;
    }
}
