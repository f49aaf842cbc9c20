/*
 * Feeds a strip of video thumbnails from its own copy of the setData list, each drawn in
 * s_item_thumb with a cover image and its length as text. setData replaces the rows and redraws.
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
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of a home page's private videos: each shows its cover and its length.
 */
public class HomepageProfileVideoAdapter extends BaseAdapter {
    private final Context context;
    private final List<Video> data = new ArrayList<>();

    public HomepageProfileVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given list; null leaves the strip empty.
     */
    public void setData(List<Video> list) {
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
    public Video getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view gets both image and text reset, so no earlier video shows through. The
        // length text divides by 1000 in integer arithmetic, so 65900 becomes 65 whole seconds
        // before formatting.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.s_item_thumb, parent, false);
        Video video = data.get(position);
        // Falls back to cover_filename when cover is null or empty.
        String cover = video.getCover() != null && !video.getCover().isEmpty() ? video.getCover() : video.getCover_filename();
        OtherUtils.displayImage(context, cover, (ImageView) view.findViewById(R.id.s_thumb_image), R.drawable.nim_image_default);
        // Lengths are in milliseconds.
        ((TextView) view.findViewById(R.id.s_thumb_text)).setText(OtherUtils.getTimeStr2(video.getLength() / 1000));
        return view;
    }
}
