/*
 * Feeds a RecyclerView grid of video entries, one cell per list item with no header tiles, since
 * getItemViewType returns the image-cell type for every position. Each cell loads a thumbnail
 * through the fragment's loader, shows a duration label for VideoItem entries, and keeps its
 * hidden checkbox in step with the shared AndroidImagePicker selection. Taps on the thumbnail go
 * to the fragment's item click listener. The camera and private-photo holders match those of the
 * image grid, but they are only built for view types 0 and 1.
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
import android.widget.TextView;
import android.widget.Toast;

import com.torvalia.huakui.R;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.bean.VideoItem;
import com.renredex.imagepicker.widget.SuperCheckBox;
import com.pelvonor.chat.modules.me.PhotoListActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.io.IOException;
import java.util.List;

public class VideoRecyclerAdapter extends RecyclerView.Adapter {



    /**
     * List backing the grid; adapter positions index it directly.
     */
    List<ImageItem> images;
    VideoGridFragment fragment;
    Context mContext;
    /**
     * Shared singleton holding the selection and the selection limit.
     */
    AndroidImagePicker androidImagePicker;


    public VideoRecyclerAdapter(VideoGridFragment fragment, List<ImageItem> images){
        this.images = images;
        this.fragment = fragment;
        this.mContext= fragment.getContext();
        this.androidImagePicker=AndroidImagePicker.getInstance();
    }


    /**
     * Only the last branch is reached, because getItemViewType returns 2 for every position.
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

        // With every view type at 2, each holder that gets past this check is an image cell.
        if (holder instanceof ViewHolderCamera || holder instanceof ViewHolderPhoto) return;

        final ViewHolderOther viewHolderOther = (ViewHolderOther)holder;
        // No header offset applies here: position n shows images.get(n).
        final ImageItem item = images.get(position);

        // On a tap, if the box ended up checked while the picker counts more items than the limit,
        // toggle() unchecks it, which fires the checked-change listener with false and removes the
        // item, and then a toast states the limit.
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

        //判断当前视频是否已选中
        if(androidImagePicker.isSelect(position,item)){
            // Checkbox and thumbnail selected state follow the picker, which is asked with the
            // adapter position and the item.
            viewHolderOther.cbSelected.setChecked(true);
            viewHolderOther.ivPic.setSelected(true);
        }else{
            viewHolderOther.cbSelected.setChecked(false);
            viewHolderOther.ivPic.setSelected(false);
        }


        final View imageItemView = viewHolderOther.ivPic;

        // Forwards the tap with no AdapterView and the adapter position as both position and id.
        imageItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.getmOnItemClickListener().onItemClick(null, imageItemView, position, position);
            }
        });



        final ImageItem finalImageItem = item;
        // Attached after the checked state is applied, so only later changes add or remove the
        // item in the picker under this adapter position.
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
            // Tags the thumbnail with the path under image_id and asks the fragment's loader to
            // draw it.
            viewHolderOther.ivPic.setTag(R.id.image_id, item.path);
            fragment.getImgLoader().onPresentImage(viewHolderOther.ivPic, item.path, 0);
        }

        // The duration is divided by 1000 and cast to int before formatting, so 65000 passes 65 to
        // getTimeStr2; zero or negative shows 00:00. Entries that are not VideoItem get no label
        // text here.
        if (item instanceof VideoItem) {
            long video_duration = ((VideoItem) item).duration;
            viewHolderOther.tvVideoDuration.setText(video_duration > 0 ? OtherUtils.getTimeStr2((int) (video_duration / 1000)) : "00:00");
        }


    }


    /**
     * One cell per entry, with no header slots.
     */
    @Override
    public int getItemCount() {

        return images.size();

    }

    @Override
    public int getItemViewType(int position) {
        return 2;
    }

    /**
     * Ids are adapter positions, not tied to a particular entry.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * A null or empty list keeps the current one, but the grid is still redrawn.
     */
    public void refreshData(List<ImageItem> data){
        if(data!=null&&data.size()>0) images=data;
        notifyDataSetChanged();
    }


    class ViewHolderOther extends RecyclerView.ViewHolder {
        public ImageView ivPic;
        public SuperCheckBox cbSelected;
        public View cbPanel;
        public TextView tvVideoDuration;

        /**
         * Image cell holder; unlike the image grid, its checkbox is hidden in every select mode.
         */
        public ViewHolderOther(View convertView) {
            super(convertView);
            ivPic = (ImageView) convertView.findViewById(R.id.iv_thumb);
            cbSelected = (SuperCheckBox) convertView.findViewById(R.id.iv_thumb_check);
            cbPanel = convertView.findViewById(R.id.thumb_check_panel);
            // Label that onBindViewHolder fills with the formatted duration.
            tvVideoDuration = (TextView) convertView.findViewById(R.id.tv_video_duration);

            itemView.setTag(R.id.image_id,this);
            cbSelected.setVisibility(View.GONE);
        }

    }


    class ViewHolderPhoto extends RecyclerView.ViewHolder {
        public ImageView ivPic;
        public SuperCheckBox cbSelected;
        public View cbPanel;

        /**
         * Private-photo holder; a tap opens PhotoListActivity with type set to select.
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
                    // Started from the hosting activity, so the result for request code 1698 goes
                    // to the activity's onActivityResult, not the fragment's.
                    fragment.getActivity().startActivityForResult(intent,1698);
                }
            });
        }
    }


    class ViewHolderCamera extends RecyclerView.ViewHolder {
        public ImageView ivPic;
        public SuperCheckBox cbSelected;
        public View cbPanel;

        /**
         * Camera holder; a tap passes the fragment to the picker's takePicture, and it clears the
         * image_id tag on its item view.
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


}
