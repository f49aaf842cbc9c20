/*
 * Lists users in a RecyclerView, binding each user's nickname, signature, avatar, VIP badge,
 * gender style and age into a recycled row. Callers fill and reset the list through addAll and
 * clear, and each call sends the matching change notice. How a row reacts depends on the Context
 * type. In ProtectChooseFriendActivity, its protect button passes uid, nickname and avatar to
 * chooseFriend. In any other activity, the row opens HomepageActivity, and its in-room label sets
 * room covers on RoomController before starting the voice room.
 */
package com.pelvonor.chat.modules.fav.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.protect.ProtectChooseFriendActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class FavAdapter extends RecyclerView.Adapter<FavAdapter.ViewHoder> {
    private List<User> mDatas = new ArrayList<>();
    private View mView;
    private Context context;

    public FavAdapter(Context context) {
        this.context = context;
    }

    /**
     * Remembering the size before the append gives the start of the inserted range. For example, 3
     * rows plus 4 new ones notifies an insert of 4 at position 3. An empty list makes addAll
     * return false and skips the notice.
     */
    public void addAll(List<User> list) {
        int lastIndex = this.mDatas.size();
        if (this.mDatas.addAll(list)) {
            notifyItemRangeInserted(lastIndex, list.size());
        }
    }

    public void clear() {
        if (mDatas != null)
            mDatas.clear();
        // Every row is gone after the clear, so a whole-set change is reported rather than a
        // range.
        notifyDataSetChanged();
    }

    public User getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public ViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single row layout for all view types, inflated without attaching to a parent.
        mView = View.inflate(context, R.layout.contact_list_item, null);
        return new ViewHoder(mView);
    }

    @Override
    public void onBindViewHolder(ViewHoder holder, final int position) {
        holder.mTv_item_onetoone_rv_nick3.setText(getItem(position).getNickname());
        holder.sign.setText(getItem(position).getSign());
        holder.mIv_item_onttoone_rv_avetor3.setImageURI(OtherUtils.getFileUrl(getItem(position).getAvatar()));

        // When VIP data or its level is missing, the badge is hidden.
        if (getItem(position).getVip_data() != null && getItem(position).getVip_data().getLevel() != null) {
            // The badge shows only for a level other than "0", using the drawable
            // ImageRes.getVipLevel returns for that level string.
            if (!"0".equalsIgnoreCase(getItem(position).getVip_data().getLevel())) {
                holder.iv_vip_level.setImageResource(ImageRes.getVipLevel(getItem(position).getVip_data().getLevel()));
                holder.iv_vip_level.setVisibility(View.VISIBLE);
            } else {
                holder.iv_vip_level.setVisibility(View.GONE);
            }
        } else {
            holder.iv_vip_level.setVisibility(View.GONE);
        }

        // A value of 2 selects the girl box and icon. Any other value uses the boy box and icon.
        if (getItem(position).getGender() == 2) {
            holder.dynamic_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_girl_bg);
            holder.dynamic_gender.setImageResource(R.drawable.dynamic_wumon);
        } else {
            holder.dynamic_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_boy_bg);
            holder.dynamic_gender.setImageResource(R.drawable.dynamic_man);
        }
        holder.dynamic_age.setText(String.valueOf(getItem(position).getAge()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored in the friend picker. Elsewhere, context is cast to Activity,
                // so it must be one, and the homepage is opened for a result with request code 1
                // and the uid extra.
                if (!(context instanceof ProtectChooseFriendActivity)) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", mDatas.get(position).getUid());
                    ((Activity) context).startActivityForResult(intent, 1);
                }
            }
        });

        // Both labels get an explicit visibility in this branch and the other. This stops a reused
        // holder from keeping the previous row's state.
        if (context instanceof ProtectChooseFriendActivity) {
            holder.tv_in_room.setVisibility(View.GONE);
            holder.tv_protect_ta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ProtectChooseFriendActivity) context).chooseFriend(String.valueOf(getItem(position).getUid()), getItem(position).getNickname(), getItem(position).getAvatar());
                }
            });
            holder.tv_protect_ta.setVisibility(View.VISIBLE);
        } else {
            holder.tv_protect_ta.setVisibility(View.GONE);
            // A null, empty or "0" in_room value hides the label. Any other value shows
            // in_room_text.
            if (mDatas.get(position).getIn_room() == null || mDatas.get(position).getIn_room().isEmpty()) {
                holder.tv_in_room.setVisibility(View.GONE);
            } else {
                holder.tv_in_room.setText(mDatas.get(position).getIn_room_text());
                holder.tv_in_room.setVisibility("0".equalsIgnoreCase(mDatas.get(position).getIn_room()) ? View.GONE : View.VISIBLE);
            }

            holder.tv_in_room.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The room covers must reach RoomController before startVoiceRoom is called.
                    // The room id is parsed as a Long and turned back into a string, which drops
                    // leading zeros, so "007" becomes "7".
                    RoomController.getInstance().setRoom_cover(mDatas.get(position).getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(mDatas.get(position).getRoom_enter_cover());
                    RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(mDatas.get(position).getIn_room())));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Holds the row's child views, found once in the constructor, so that onBindViewHolder only
     * sets values on them.
     */
    public class ViewHoder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mIv_item_onttoone_rv_avetor3;
        private TextView mTv_item_onetoone_rv_nick3;
        private TextView sign;
        private LinearLayout dynamic_gender_box;
        private TextView dynamic_age;
        private ImageView dynamic_gender;
        private ImageView iv_vip_level;
        private TextView tv_in_room;
        private TextView tv_protect_ta;

        public ViewHoder(View itemView) {
            super(itemView);
            mIv_item_onttoone_rv_avetor3 = (SimpleDraweeView) itemView.findViewById(R.id.iv_item_onttoone_rv_avetor3);
            mTv_item_onetoone_rv_nick3 = (TextView) itemView.findViewById(R.id.tv_item_onetoone_rv_nick3);
            sign = (TextView) itemView.findViewById(R.id.sign);
            dynamic_gender_box = (LinearLayout) itemView.findViewById(R.id.dynamic_gender_box);
            dynamic_age = (TextView) itemView.findViewById(R.id.dynamic_age);
            dynamic_gender = (ImageView) itemView.findViewById(R.id.dynamic_gender);
            iv_vip_level = (ImageView) itemView.findViewById(R.id.iv_vip_level);
            tv_in_room = (TextView) itemView.findViewById(R.id.tv_in_room);
            tv_protect_ta = (TextView) itemView.findViewById(R.id.tv_protect_ta);
        }
    }
}
