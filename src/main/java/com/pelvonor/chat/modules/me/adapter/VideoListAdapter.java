/*
 * Lists a user's videos in a RecyclerView. When the list belongs to the signed-in user (uid 0 or
 * equal to the stored user id), an upload tile is placed in front of the videos. getItemCount,
 * getItem and onBindViewHolder all repeat that ownership check, so the row count and the
 * position-to-video mapping stay in step.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
    public ArrayList<Video> data = new ArrayList<>();
    private Context context;
    /**
     * Chooses the cover field when true and the cover_filename field when false while binding.
     */
    private boolean showLayer = true;
    /**
     * 0 or the signed-in user's id marks the list as the viewer's own.
     */
    private int uid = 0;

    public VideoListAdapter(Context context, int uid) {
        this.context = context;
        this.uid = uid;
    }

    public void showLayer(boolean showLayer) {
        this.showLayer = showLayer;
    }

    public void clear() {
        if (data != null) {
            data.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * In the viewer's own list with 3 videos, position 2 returns data[1]; position 0 still returns
     * data[0]. In another user's list, positions map one to one.
     */
    public Video getItem(int position) {
        if (data == null){
            return null;
        }
        // For the own list, position 0 is the upload tile, so data is shifted by one
        if ((uid == 0 || uid == PreferenceManager.getInstance().getUserId())&&position>0)
            return data.get(position-1);
        return data.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(View.inflate(context, R.layout.me_video_list_item, null));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Upload tile: clears the length text, hides the review overlay and play icon, and
        // stretches the upload drawable to fill the cell.
        if ((uid == 0 || uid == PreferenceManager.getInstance().getUserId()) && position == 0) {
            holder.length.setText("");
            holder.check_bg.setVisibility(View.GONE);
            holder.play_icon.setVisibility(View.GONE);
            holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.img.setImageResource(R.drawable.upload_video);
            holder.img.setVisibility(View.VISIBLE);
        } else {
            // length is in milliseconds and is divided by 1000 before formatting, so 65000 passes
            // 65; a length of zero or less shows "00:00".
            holder.length.setText(getItem(position).getLength() > 0 ? OtherUtils.getTimeStr2(getItem(position).getLength() / 1000) : "00:00");
            // The check_bg overlay is shown while public_at is 0 or less.
            holder.check_bg.setVisibility(getItem(position).getPublic_at() > 0 ? View.GONE : View.VISIBLE);
            holder.play_icon.setVisibility(View.VISIBLE);
            holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.img.setImageURI(OtherUtils.getFileUrl(showLayer ? getItem(position).getCover() : getItem(position).getCover_filename()));

        }
    }

    @Override
    public int getItemCount() {
        // The upload tile is counted only when at least one video exists: 3 own videos give 4
        // rows, and an empty own list gives 0 rows.
        int size = data.size();
        if ((uid == 0 || uid == PreferenceManager.getInstance().getUserId()) && data.size() > 0)
            size += 1;
        return size;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mIconLine;
        SimpleDraweeView img;
        TextView length;
        ImageView play_icon;
        LinearLayout check_bg;

        public ViewHolder(View convertView) {
            super(convertView);
            mIconLine = (RelativeLayout) convertView.findViewById(R.id.iconLine);
            img = (SimpleDraweeView) convertView.findViewById(R.id.img);
            length = (TextView) convertView.findViewById(R.id.length);
            play_icon = (ImageView) convertView.findViewById(R.id.play_icon);
            check_bg = (LinearLayout) convertView.findViewById(R.id.check_bg);
            // Stores the holder as the view's tag so code that holds only the view can get it
            // back.
            convertView.setTag(this);
        }
    }

}
