/*
 * Shows candidate cover frames from local image files as thumbnails, highlights the ones flagged
 * selected, and reports taps to an AdapterView.OnItemClickListener. The adapter keeps the caller's
 * list itself, so selection flags changed on its Image objects appear on the next bind.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class VideoSetCoverAdapter extends RecyclerView.Adapter<VideoSetCoverAdapter.ImgVh> {
    private Context context;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * May be null, in which case the adapter reports no items.
     */
    private List<Image> imgList;

    public VideoSetCoverAdapter(Context context, AdapterView.OnItemClickListener onItemClickListener, List<Image> imgList) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.imgList = imgList;
    }

    @Override
    public ImgVh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImgVh(LayoutInflater.from(context).inflate(R.layout.item_me_video_set_cover_recyclerview, parent, false));
    }

    @Override
    public void onBindViewHolder(ImgVh holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return imgList == null ? 0 : imgList.size();
    }

    public class ImgVh extends RecyclerView.ViewHolder {
        private ImageView ivImg;
        private View vBg;

        public ImgVh(View itemView) {
            super(itemView);
            ivImg = (ImageView) itemView.findViewById(R.id.small_img);
            vBg = itemView.findViewById(R.id.vBg);
        }

        public void setData(final int position) {
            String path = "file://" + imgList.get(position).getFilename();
            // Selected images get a pink vBg background and all others a transparent one, which
            // also clears colour left on a recycled holder.
            if (imgList.get(position).isSelected()) {
                vBg.setBackgroundColor(Color.parseColor("#FE5F99"));
            } else {
                vBg.setBackgroundColor(Color.TRANSPARENT);
            }
            OtherUtils.displayImage(context, path, ivImg);
            ivImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // There is no AdapterView or clicked view to pass, so both are null and
                        // the bound position is given as both position and id. A null listener
                        // makes taps do nothing.
                        onItemClickListener.onItemClick(null, null, position, position);
                    }
                }
            });

        }
    }
}
