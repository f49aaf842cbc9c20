/*
 * Shows room keepers with avatar and nickname, plus a ward badge when a user's ward level is
 * present and not "0". The constructor's list replaces the empty default and is stored as given; a
 * null list shows no rows.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomKeeperAdapter extends RecyclerView.Adapter {
    /**
     * Always overwritten by the constructor, even with null.
     */
    private List<User> mData = new ArrayList<>();
    private final Context mContext;

    public RoomKeeperAdapter(Context context, List<User> list) {
        mContext = context;
        mData = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_room_keeper_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mViewHolder = (ViewHolder) holder;
        User user = mData.get(position);
        mViewHolder.civ_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        mViewHolder.tv_name.setText(user.getNickname());
        // Reset to hidden and transparent so a recycled row never keeps the previous user's badge.
        mViewHolder.iv_protect_icon.setVisibility(View.GONE);
        mViewHolder.iv_protect_icon.setImageResource(R.color.transparent);
        // The badge shows only for a non-null level that is not "0", ignoring case, and its image
        // comes from the voice ward set.
        if (user.getWard_data() != null && user.getWard_data().getLevel()!=null && !"0".equalsIgnoreCase(user.getWard_data().getLevel())) {
            mViewHolder.iv_protect_icon.setImageResource(ImageRes.getVoiceWardLevel(user.getWard_data().getLevel()));
            mViewHolder.iv_protect_icon.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData != null ? mData.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView civ_avatar;
        public TextView tv_name;
        public ImageView iv_protect_icon;

        public ViewHolder(View itemView) {
            super(itemView);
            civ_avatar = (SimpleDraweeView) itemView.findViewById(R.id.civ_avatar);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_protect_icon = (ImageView) itemView.findViewById(R.id.iv_protect_icon);
        }
    }
}
