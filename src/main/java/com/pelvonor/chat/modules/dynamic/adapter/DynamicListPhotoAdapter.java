/*
 * Shows the photo thumbnails of one dynamic post in a RecyclerView and opens them full size on
 * tap. setData replaces the list and refreshes. Each bind loads a thumbnail through
 * ImageLoaderUtil and keeps the ImageView hidden until loading completes, and that visibility also
 * decides whether a tap responds. A tap builds the full-size URL list for every photo. If any
 * filename looks like a GIF, the list goes to PhotoViewerActivity; otherwise the Transferee viewer
 * opens over the list, with a long-press menu for saving the shown image.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hitomi.tilibrary.style.index.NumberIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.SquareLayout;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.image.ImageLoader;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.image.LoadImgListener;

import java.util.ArrayList;

public class DynamicListPhotoAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * May be null; getItemCount reports 0 in that case.
     */
    private ArrayList<Photo> data;
    /**
     * Passed to Transferee so the viewer can find the thumbnail views inside this list.
     */
    private RecyclerView recyclerView;


    public DynamicListPhotoAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        // One Transferee per adapter, built from the constructor's context and shared by all view
        // holders.
        transferee = Transferee.getDefault(context);
    }

    public void setData(ArrayList<Photo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public ArrayList<Photo> getData() {
        return data;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, not photo content.
        return position;
    }

    @Override
    public int getItemCount() {
        return data == null || data.size() == 0 ? 0 : data.size();
    }

    public Photo getItem(int position) {
        return data.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.dynamic_list_photo_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The click listener is created once per holder, so the current position is stored here on
        // every bind.
        viewHolder.setPosition(position);

        // A lone photo wraps its content up to 400dp wide and turns setAvailable off on the
        // SquareLayout; with two or more photos each image fills its cell.
        if (getItemCount() == 1) {
            viewHolder.photo_list.setAvailable(false);
            viewHolder.img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            viewHolder.img.setMaxWidth(OtherUtils.dpToPx(400));
        } else {
            viewHolder.photo_list.setAvailable(true);
            viewHolder.img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            viewHolder.img.setMaxWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        // The image is hidden on every bind, including recycled holders, and shown only when
        // loading completes; a failed load keeps it hidden and the cell ignores taps.
        viewHolder.img.setVisibility(View.GONE);
        // The grid loads thumbnail files, while a tap uses full file URLs from
        // OtherUtils.getFileUrl.
        String url = OtherUtils.getThumbFilename(getItem(position).getFilename());
        ImageLoader mImageLoader = new ImageLoader.Builder().url(url).loadImgListener(new LoadImgListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                viewHolder.img.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        }).imgView(viewHolder.img).build();
        ImageLoaderUtil.getInstance().loadImage(context, mImageLoader);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SquareLayout photo_list;
        private ImageView img;
        private int position;
        LinearLayout item_layout;

        public void setPosition(int position) {
            this.position = position;
        }

        public ViewHolder(View view) {
            super(view);
            photo_list=(SquareLayout)view.findViewById(R.id.photo_list);
            img = (ImageView) view.findViewById(R.id.img);
            item_layout = (LinearLayout) view.findViewById(R.id.item_layout);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until the thumbnail has loaded.
                    if(img.getVisibility()!=View.GONE){
                        ArrayList<String> list = new ArrayList<String>();
                        boolean hasGif = false;
                        // URLs keep data order, so the holder's position indexes the same photo in
                        // the viewer.
                        for (int i = 0; i < data.size(); i++) {
                            list.add(OtherUtils.getFileUrl(data.get(i).getFilename()));
                            // A ".gif" or "gif_" substring in any filename sends the whole set to
                            // PhotoViewerActivity instead of Transferee.
                            if(data.get(i).getFilename().contains(".gif")||data.get(i).getFilename().contains("gif_")){
                                hasGif = true;
                            }
                        }
                        if(hasGif){
                            Intent intent = new Intent(context, PhotoViewerActivity.class);
                            // The viewer gets the tapped index, the current user's id, a
                            // "dynamiclist" flag and the full URL list.
                            intent.putExtra("id",position);
                            intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                            intent.putExtra("flag", "dynamiclist");
                            intent.putStringArrayListExtra("photo_list",list);
                            context.startActivity(intent);
                        }else {
                            // Transferee finds thumbnails by the img view id inside the
                            // RecyclerView, shows load progress as a pie and the page as a number,
                            // and setJustLoadHitImage(true) is applied.
                            TransferConfig config = TransferConfig.build()
                                .setSourceImageList(list)
                                .setProgressIndicator(new ProgressPieIndicator())
                                .setIndexIndicator(new NumberIndexIndicator())
                                .setJustLoadHitImage(true)
                                .setRecyclerView(recyclerView)
                                .setImageId(R.id.img)
                                .setOnLongClcikListener(new Transferee.OnTransfereeLongClickListener(){
                                    @Override
                                    public void onLongClick(ImageView imageView, int position) {
                                        PopMenuView.getInstance().addMenu("保存图片", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Saves the bitmap the viewer is showing, and the
                                                // toast reports what saveImageToGallery returned.
                                                if (OtherUtils.saveImageToGallery(context, ((BitmapDrawable)imageView.getDrawable()).getBitmap())) {
                                                    ToastUtils.getInstance().showToast(context, context.getString(R.string.save_succ));
                                                } else {
                                                    ToastUtils.getInstance().showToast(context, context.getString(R.string.save_fail));
                                                }
                                            }
                                        })
                                                .addMenu("取消", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                })
                                                .show(context);

                                    }
                                })
                                .create();
                            // The viewer opens on the tapped thumbnail.
                            config.setNowThumbnailIndex(position);
                            transferee.apply(config).show();
                        }

                    }
                }
            });
        }
    }

    /**
     * Set once in the constructor and reused for every tap.
     */
    private Transferee transferee;
}
