/*
 * Feeds a four-column photo grid on DynamicAddActivity. It shows each held image, plus one add
 * tile while fewer than nine are held. The add tile opens the picker for the free slots, first
 * ending a speed-dating session through a callback when MyApplication.SpeedDatingState is
 * non-zero. Tapping an image opens PhotoViewerActivity over the whole list. A long press offers
 * deletion, which removes the item, tells the activity to update, then redraws.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.modules.dynamic.DynamicAddActivity;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class DynamicAddPhotoListAdaper extends BaseAdapter {

    private DynamicAddActivity context;
    private List<ImageItem> imageItems;
    /**
     * Side length in pixels of every cell, computed once in the constructor and applied to each
     * ImageView by ViewHolder.
     */
    private int size;
    /**
     * Appends to the held list rather than replacing it, then redraws the grid.
     */
    public void addImageItems(List<ImageItem> imageItems) {
        this.imageItems.addAll(imageItems);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so a caller's changes show after the next redraw.
     */
    public List<ImageItem> getImageItems() {
        return imageItems;
    }

    public DynamicAddPhotoListAdaper(DynamicAddActivity context) {
        this.imageItems = new ArrayList<>();
        this.context=context;
        // 设置gridview的一些属性
        int screen_width=OtherUtils.getScreenWidth(context);
        // 设置gridview每个imagview的大小，画面的宽度 - 每个间隔 ，  GridView_Item_inner_space
        size = (screen_width- OtherUtils.dpToPx(28) - OtherUtils.dpToPx(24)) / 4;
    }

    @Override
    public int getCount() {
        // One extra cell for the add tile while under nine images: 3 images give 4 cells, 8 give
        // 9, and 9 give exactly 9 with no add tile.
        return imageItems.size()<9?imageItems.size()+1:9;
    }

    @Override
    public Object getItem(int position) {
        // Always null; callers read images through getImageItems instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_photo, null);
            holder = new ViewHolder(convertView);
        } else {
            // Recycled views carry the ViewHolder that its constructor stored as their tag.
            holder = (ViewHolder) convertView.getTag();
        }
        // The cell right after the last image is the add tile.
        if (position == imageItems.size()) {
           OtherUtils.displayDrawable(context,holder.imageview_photo,R.drawable.icon_addpic_unfocused);
            // Clears any delete handler a recycled image cell left behind, so a long press on the
            // add tile does nothing.
            convertView.setOnLongClickListener(null);
            if (position == 9) {
                holder.imageview_photo.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while the activity reports it is sending.
                    if (context.getIsSending())
                        return;

                    // With no speed-dating session the picker opens at once; otherwise it opens
                    // only after endDating reports success.
                    if (MyApplication.SpeedDatingState == 0) {
                        pickPhotos();
                    } else {
                        SpeedDatingConstants.endDating(context, new SpeedDatingCallBack() {
                            @Override
                            public void endDatingSuccess() {
                                pickPhotos();
                            }
                        });
                    }
                }
            });
        } else {
            //设置图片点击事件
            holder.imageview_photo.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(context, "file://" + imageItems.get(position).path,holder.imageview_photo);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the tapped index as id together with every held path in the same
                    // order, so the index points into that list.
                    Intent intent = new Intent(context, PhotoViewerActivity.class);
                    intent.putExtra("id", position);
                    intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                    intent.putExtra("flag", "dynamiclist");
                    ArrayList<String> photo_list = new ArrayList<String>();
                    for(int i = 0;i < imageItems.size() ;i++){
                        photo_list.add("file://" + imageItems.get(i).path);
                    }
                    intent.putStringArrayListExtra("photo_list", photo_list);
                    context.startActivity(intent);
                }
            });

            //长按事件
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDelete(position);
                    return true;
                }
            });

        }
        return convertView;
    }

    /**
     * One menu entry; choosing it removes the image at the position captured when the cell was
     * bound, lets the activity update, then redraws.
     */
    private void showDelete(final int position) {
        PopMenuView.getInstance()
                .addMenu("删除照片", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageItems.remove(position);
                        context.updateImages();
                        DynamicAddPhotoListAdaper.this.notifyDataSetChanged();
                    }
                })
                .show(context);
    }

    /**
     * Inner (non-static) so it can read size; makes the ImageView a size-by-size square and stores
     * itself as the view's tag for reuse.
     */
    public class ViewHolder {
        ImageView imageview_photo;
        public ViewHolder(View view) {
            imageview_photo = (ImageView) view.findViewById(R.id.imageView_photo);
            ViewGroup.LayoutParams para = imageview_photo.getLayoutParams();
            para.width = size;
            para.height = size;
            imageview_photo.setLayoutParams(para);
            view.setTag(this);
        }
    }


    private void pickPhotos() {
        // Requests only the free slots, e.g. 4 held images leave 9 - 4 = 5; results go to the
        // activity's listener.
        AppHelper.pickPhotos(context, 9 - imageItems.size(), true, false, context.listener);
    }

}
