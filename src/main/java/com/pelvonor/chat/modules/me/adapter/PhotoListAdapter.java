/*
 * Displays a photo grid in a RecyclerView for one user. When uid is 0 or the signed-in user's id,
 * adapter position 0 is an upload tile and photo i sits at position i + 1. For any other uid,
 * positions map straight onto data. getItem, onBindViewHolder and getItemCount all apply that same
 * owner test, and removePhoto expects a position in the owner layout. showLayer chooses whether a
 * bound photo loads its cover or its filename, and takes effect on the next bind.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.PhotoViewHolder> {
    private Context context;
    /**
     * Both 0 and the signed-in user's id select the owner layout. Each check rereads the id from
     * PreferenceManager rather than caching it.
     */
    private int uid;
    private boolean showLayer = true;

    /**
     * Public and mutated in place by clear, addAll and removePhoto; each of these calls
     * notifyDataSetChanged itself.
     */
    public ArrayList<Photo> data = new ArrayList<>();

    public PhotoListAdapter(Context context, int uid) {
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

    public void addAll(ArrayList<Photo> photos) {
        data.addAll(photos);
        notifyDataSetChanged();
    }

    public long removePhoto(int position) {
        long photo_id = 0;
        // position counts the upload tile at 0, so the data index is position - 1. Example:
        // position 3 removes data[2] and returns its id. The method returns 0 when the size check
        // does not pass.
        if (data != null && data.size() >= position) {
            photo_id = data.get(position - 1).getId();
            data.remove(position - 1);
            notifyDataSetChanged();
        }
        return photo_id;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(View.inflate(context, R.layout.me_photos_list_item, null));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Maps an adapter position to a photo. For another user's list, position 3 is data[3]; for the
     * owner's list it is data[2], because the upload tile occupies position 0.
     */
    public Photo getItem(int position) {
        if (data == null) {
            return null;
        } else if (uid != 0 && uid != PreferenceManager.getInstance().getUserId()) {
            return data.get(position);
        } else {
            return data.get(position - 1);
        }
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        if (uid == 0 || uid == PreferenceManager.getInstance().getUserId()) {
            if (position == 0) {
                // Visibility and scale type are set explicitly because this holder may have shown
                // a photo before.
                holder.check_bg.setVisibility(View.GONE);

                holder.img.setScaleType(ImageView
                        .ScaleType.FIT_XY);
                holder.img.setImageResource(R.drawable.upload_private_photos);
                holder.img.setVisibility(View.VISIBLE);
            } else {
                // The check_bg overlay is shown when public_at is zero or negative and hidden when
                // it is positive.
                holder.check_bg.setVisibility(getItem(position).getPublic_at() <= 0 ? View.VISIBLE : View.GONE);
                holder.img.setScaleType(ImageView.ScaleType
                        .CENTER_CROP);
                // showLayer true loads getCover and false loads getFilename; both go through
                // OtherUtils.getFileUrl.
                holder.img.setImageURI(OtherUtils.getFileUrl(showLayer ? getItem(position).getCover() : getItem(position).getFilename()));
            }
        } else {
            // For another user, every position is a photo, so there is no upload-tile branch.
            holder.check_bg.setVisibility(getItem(position).getPublic_at() <= 0 ? View.VISIBLE : View.GONE);
            holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.img
                    .setImageURI(OtherUtils.getFileUrl(showLayer ? getItem(position).getCover() : getItem(position).getFilename()));
        }


    }

    @Override
    public int getItemCount() {
        int count = data.size();

        // The upload slot is counted only when uid is 0 or equals the signed-in user and at least one
        // photo exists. With no photos the count is 0.
        if ((uid == 0 || uid == PreferenceManager.getInstance().getUserId()) && data.size() > 0) {
            count = count + 1;
        }

        return count;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        LinearLayout check_bg;
        SimpleDraweeView img;

        public PhotoViewHolder(View convertView) {
            super(convertView);
            this.img = (SimpleDraweeView) convertView.findViewById(R.id.img);
            this.check_bg = (LinearLayout) convertView.findViewById(R.id.check_bg);

            convertView.setTag(this);
        }
    }
}
