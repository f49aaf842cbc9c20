/*
 * Feeds a RecyclerView grid that can open with up to two fixed tiles, a camera tile and a
 * private-photo tile, followed by one cell per image in the list. Whether each tile appears is
 * read from the shared AndroidImagePicker on every call, so getItemCount, getItemViewType and
 * onBindViewHolder all agree on one offset: the number of tiles shown is subtracted from the
 * adapter position to find the image. Image cells mirror and update the picker's selection through
 * their checkbox, and hand thumbnail taps to the fragment's item click listener. The camera tile
 * starts a capture through the picker, and the private-photo tile opens PhotoListActivity for a
 * result.
 */
package com.renredex.imagepicker.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.torvalia.huakui.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.widget.SuperCheckBox;
import com.pelvonor.chat.modules.me.PhotoListActivity;

import java.io.IOException;
import java.util.List;

class ImageRecyclerAdapter extends RecyclerView.Adapter {



    /**
     * Image list without header tiles; refreshData swaps it only for a non-empty replacement.
     */
    List<ImageItem> images;
    ImagesGridFragment fragment;
    Context mContext;
    /**
     * Singleton fetched once in the constructor; it owns the selection, the limit and mode, and
     * the flags that decide which header tiles appear.
     */
    AndroidImagePicker androidImagePicker;


    public ImageRecyclerAdapter(ImagesGridFragment fragment, List<ImageItem> images){
        this.images = images;
        this.fragment = fragment;
        this.mContext= fragment.getContext();
        this.androidImagePicker=AndroidImagePicker.getInstance();
    }


    /**
     * View type 0 builds the camera tile, 1 the private-photo tile and any other value an image
     * cell, matching the values getItemViewType returns.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_camera, parent, false);
            viewHolder = new ViewHolderCamera(convertView);
        } else if(viewType==1){
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_private_photo, parent, false);
            viewHolder = new ViewHolderPhoto(convertView);
        }else {
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.image_grid_item, null);
            viewHolder = new ViewHolderOther(convertView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header tiles set up their click handling once in their constructors and show no
        // per-position data, so there is nothing to bind.
        if (holder instanceof ViewHolderCamera || holder instanceof ViewHolderPhoto) return;

        final ViewHolderOther viewHolderOther = (ViewHolderOther)holder;
        final ImageItem item;
        // Maps the adapter position to an image index by skipping the header tiles: with both
        // tiles shown, position 5 reads images.get(3); with one tile, it reads images.get(4).
        if(shouldShowCamera()&&shouldShowPrivatePhoto()){
            item =images.get(position-2);
        }else if(shouldShowCamera()||shouldShowPrivatePhoto()){
            item =images.get(position-1);
        }else{
            item = images.get(position);
        }

        // Runs on a tap of the checkbox. If the box ended up checked while the picker already
        // counts more items than the limit, toggle() unchecks it, which fires the checked-change
        // listener below with false and so removes the item again; a toast then states the limit.
        viewHolderOther.cbSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //已选数量超过上限时撤销本次勾选并提示
                if (androidImagePicker.getSelectImageCount() > androidImagePicker.getSelectLimit() && viewHolderOther.cbSelected.isChecked()) {
                    viewHolderOther.cbSelected.toggle();
                    String msg = mContext.getResources().getString(R.string.you_have_a_select_limit,
                            Integer.valueOf(androidImagePicker.getSelectLimit()));
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });


        //复用前先移除监听，避免setChecked触发旧条目的回调

        viewHolderOther.cbSelected.setOnCheckedChangeListener(null);

        //判断当前图片是否已选中
        if(androidImagePicker.isSelect(position,item)){
            // Both the checkbox and the thumbnail's selected state follow the picker, which is
            // asked with the adapter position, header tiles included, together with the item.
            viewHolderOther.cbSelected.setChecked(true);
            viewHolderOther.ivPic.setSelected(true);
        }else{
            viewHolderOther.cbSelected.setChecked(false);
            viewHolderOther.ivPic.setSelected(false);
        }


        final View imageItemView = viewHolderOther.ivPic;

        // Forwards to the fragment's listener with no AdapterView and the adapter position as both
        // position and id, so the receiver sees positions that still count the header tiles.
        imageItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.getmOnItemClickListener().onItemClick(null, imageItemView, position, position);
            }
        });



        final ImageItem finalImageItem = item;
        // Attached only after the checked state above is applied; from then on, user changes add
        // or remove the item in the picker under the same adapter position that isSelect is asked
        // with.
        viewHolderOther.cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    androidImagePicker.addSelectedImageItem(position,finalImageItem);


                } else {

                    androidImagePicker.deleteSelectedImageItem(position,finalImageItem);

                }
            }
        });


        if (!item.path.equals(viewHolderOther.ivPic)) {
            // Tags the thumbnail with the image path under image_id and asks the fragment's image
            // loader to draw it.
            viewHolderOther.ivPic.setTag(R.id.image_id,item.path);
            fragment.getImgLoader().onPresentImage(viewHolderOther.ivPic, item.path, 0);
        }


    }


    /**
     * Image count plus one slot per header tile shown: 10 images give 10, 11 or 12 items.
     */
    @Override
    public int getItemCount() {

        if(!shouldShowCamera()&&!shouldShowPrivatePhoto())return images.size();
        else if(shouldShowCamera()&&shouldShowPrivatePhoto())return images.size()+2;
        return images.size()+1;

    }

    /**
     * Returns 0 for the camera tile, 1 for the private-photo tile and 2 for images. Camera alone
     * or private photo alone takes position 0; with both, camera is 0 and private photo is 1; with
     * neither, every position is 2.
     */
    @Override
    public int getItemViewType(int position) {
        int t=2;

        if(shouldShowCamera()||shouldShowPrivatePhoto()) {
            if (shouldShowCamera() && !shouldShowPrivatePhoto())
                t = position == 0 ? 0 : 2;
            if (!shouldShowCamera() && shouldShowPrivatePhoto())
                t = position == 0 ? 1 : 2;
            if (shouldShowCamera() && shouldShowPrivatePhoto()) {
                switch (position) {
                    case 0:
                        t = 0;
                        break;
                    case 1:
                        t = 1;
                        break;
                    default:
                        t = 2;
                        break;
                }
            }
        }
        return t;
    }

    /**
     * Ids are adapter positions, so they move with the header tiles and with list changes instead
     * of staying with an image.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Select mode 1 is treated as multi-select; image cells show their checkbox only in that case.
     */
    private boolean shouldSelectMulti(){
        return androidImagePicker.getSelectMode()== 1;
    }

    private boolean shouldShowCamera(){
        return androidImagePicker.isShouldShowCamera();
    }

    private boolean shouldShowPrivatePhoto(){
        return androidImagePicker.isShouldShowPrivatePhoto();
    }

    /**
     * A null or empty list leaves the current one in place, but the grid is redrawn either way.
     */
    public void refreshData(List<ImageItem> data){
        if(data!=null&&data.size()>0) images=data;
        notifyDataSetChanged();
    }

    /**
     * 在viewholder中获取各个控件的ID
     */
    class ViewHolderCamera extends RecyclerView.ViewHolder {
        public ImageView ivPic;
        public SuperCheckBox cbSelected;
        public View cbPanel;

        /**
         * Camera tile holder; it clears the image_id tag on its item view, whereas image cells
         * store their holder there.
         */
        public ViewHolderCamera(View convertView) {
            super(convertView);
            ivPic = (ImageView) convertView.findViewById(R.id.iv_thumb);
            cbSelected = (SuperCheckBox) convertView.findViewById(R.id.iv_thumb_check);
            cbPanel = convertView.findViewById(R.id.thumb_check_panel);
            itemView.setTag(R.id.image_id,null);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // 1431 is the request code for the camera result. An IOException is
                        // logged and reported to the user with a toast.
                        androidImagePicker.takePicture(fragment, 1431);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "无法启动相机", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    class ViewHolderPhoto extends RecyclerView.ViewHolder {
        public ImageView ivPic;
        public SuperCheckBox cbSelected;
        public View cbPanel;

        /**
         * Private-photo tile holder; a tap opens PhotoListActivity with the extra type set to
         * select.
         */
        public ViewHolderPhoto(View convertView) {
            super(convertView);
            ivPic = (ImageView) convertView.findViewById(R.id.iv_thumb);
            cbSelected = (SuperCheckBox) convertView.findViewById(R.id.iv_thumb_check);
            cbPanel = convertView.findViewById(R.id.thumb_check_panel);
            itemView.setTag(R.id.image_id,null);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent= new Intent(mContext, PhotoListActivity.class);
                    intent.putExtra("type","select");
                    // Started from the hosting activity rather than the fragment, so the result
                    // for request code 1698 is delivered to the activity's onActivityResult.
                    fragment.getActivity().startActivityForResult(intent,1698);
                }
            });
        }
    }

    /**
     * 在viewholder中获取各个控件的ID
     */
    class ViewHolderOther extends RecyclerView.ViewHolder {
        public ImageView ivPic;
        public SuperCheckBox cbSelected;
        public View cbPanel;

        /**
         * Image cell holder; it stores itself under image_id on the item view, and its checkbox
         * visibility is fixed here from the select mode at creation time.
         */
        public ViewHolderOther(View convertView) {
            super(convertView);
            ivPic = (ImageView) convertView.findViewById(R.id.iv_thumb);
            cbSelected = (SuperCheckBox) convertView.findViewById(R.id.iv_thumb_check);
            cbPanel = convertView.findViewById(R.id.thumb_check_panel);

            itemView.setTag(R.id.image_id,this);
            if (shouldSelectMulti()) { // 单选模式隐藏选择框
                cbSelected.setVisibility(View.VISIBLE);
            } else {
                cbSelected.setVisibility(View.GONE);
            }
        }

    }


}
