/*
 * Feeds a strip of photo thumbnails from its own copy of the setData list, each drawn in
 * s_item_thumb with its cover image and, for priced photos only, a coin label. setData replaces
 * the rows and redraws.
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
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of a home page's private photos: each shows its cover, and its price when it costs
 * coins.
 */
public class HomepageProfilePhotoAdapter extends BaseAdapter {
    private final Context context;
    private final List<Photo> data = new ArrayList<>();

    public HomepageProfilePhotoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null empties the strip; the given list is copied, so the caller's later changes to it don't
     * reach the rows.
     */
    public void setData(List<Photo> list) {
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
    public Photo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.s_item_thumb, parent, false);
        Photo photo = data.get(position);
        // Uses cover when it is present and non-empty, else the photo's own filename.
        String cover = photo.getCover() != null && !photo.getCover().isEmpty() ? photo.getCover() : photo.getFilename();
        OtherUtils.displayImage(context, cover, (ImageView) view.findViewById(R.id.s_thumb_image), R.drawable.nim_image_default);
        TextView text = (TextView) view.findViewById(R.id.s_thumb_text);
        // A price above 0 shows as, say, "20金币"; 0 or less clears and hides the label. Text and
        // visibility are both set every time because a recycled view may still carry an earlier
        // photo's price.
        text.setText(photo.getPrice() > 0 ? photo.getPrice() + "金币" : "");
        text.setVisibility(photo.getPrice() > 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
