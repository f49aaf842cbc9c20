/*
 * Lists GIF stickers in a RecyclerView. Each cell shows a spinning placeholder until its image is
 * downloaded, then plays the cached GIF file in its place. Items come in through addAll and are
 * removed through clear, and both redraw the whole list. Binding starts a load through the image
 * loader wrapper; its completion callback reads the downloaded file back from the Universal Image
 * Loader disk cache to build an animated drawable. Each holder records its position so a tap can
 * be passed, as that index, to the listener set by setOnRecyclerViewListener.
 */
package com.tencent.qcloud.timchat.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvalia.huakui.R;
import com.pelvonor.chat.model.Gif_face;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.ImageLoader;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.image.LoadImgListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifFaceAdapter extends RecyclerView.Adapter {
    private List<Gif_face> data = new ArrayList<Gif_face>();
    private Context context;
    private OnRecyclerViewListener onRecyclerViewListener;

    public GifFaceAdapter(Context context) {
        this.context = context;
    }

    public void addAll(List<Gif_face> faces) {
        data.addAll(faces);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing when the position is past the end; a negative position
     * still throws from the list.
     */
    public Gif_face getItem(int position) {
        if (data != null && data.size() > position) {
            return data.get(position);
        }
        return null;
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.gif_face_item, null));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.setPosition(position);
        // Resets the cell to its loading state on every bind, since a recycled holder may still
        // show the previous sticker.
        viewHolder.loading_img.setImageResource(R.drawable.loading_img_anim);
        // The cast assumes the loading resource is an animation-list drawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.loading_img.getDrawable();
        animationDrawable.start();
        viewHolder.loading.setVisibility(View.VISIBLE);
        viewHolder.img.setVisibility(View.GONE);

        String fileName = data.get(position).getFilename();
        // Strips the host from the stored name and rebuilds a full image URL from the remaining
        // path.
        String url = OtherUtils.getFullImgFileNameUrl(OtherUtils.getUrlAfterHostName(fileName));

        ImageLoader imageLoader = new ImageLoader.Builder()
                .url(url)
                .loadImgListener(new LoadImgListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        try {
                            // The animation is played from the disk-cached file, because the
                            // bitmap passed in holds a single still frame.
                            File file = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(imageUri);
                            // Only URIs containing .gif get an animated drawable here; for other
                            // images the cell is still revealed below, without a drawable being
                            // set in this callback.
                            if (imageUri.contains(".gif") && file != null && file.exists()) {
                                GifDrawable drawable = new GifDrawable(file);
                                viewHolder.img.setImageDrawable(drawable);
                                drawable.start();
                            }
                            // Stops the spinner and swaps visibility for any completed image, GIF
                            // or not.
                            AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.loading_img.getDrawable();
                            animationDrawable.stop();
                            viewHolder.loading.setVisibility(View.GONE);
                            viewHolder.img.setVisibility(View.VISIBLE);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                }).imgView(viewHolder.img)
                .build();
        ImageLoaderUtil.getInstance().loadImage(context, imageLoader);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public int position;
        GifImageView img;
        LinearLayout loading;
        ImageView loading_img;

        private void setPosition(int position) {
            this.position = position;
        }

        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            loading = itemView.findViewById(R.id.loading);
            loading_img = itemView.findViewById(R.id.loading_img);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecyclerViewListener != null) {
                        // Passes the index recorded by setPosition at the cell's last bind.
                        onRecyclerViewListener.onItemClick(position);
                    }

                }
            });
        }
    }

    /**
     * This adapter calls only onItemClick; onItemLongClick is never invoked here.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position);//点击

        boolean onItemLongClick(int position);//长按
    }


}
