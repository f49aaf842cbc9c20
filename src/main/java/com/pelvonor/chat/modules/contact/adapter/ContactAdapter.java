/*
 * Adapts a list of User records to contact_list_item rows in a RecyclerView, showing avatar,
 * nickname, sign, VIP badge, gender and age. Rows are appended with addAll, emptied with clear and
 * read by position through getItem. The Context given to the constructor picks the mode. Inside
 * ProtectChooseFriendActivity each row offers a button that hands the friend to chooseFriend.
 * Anywhere else, a row tap opens HomepageActivity and an in-room label can start a voice room
 * through RoomController.
 */
package com.pelvonor.chat.modules.contact.adapter;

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

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHoder> {


    /**
     * Used both to inflate rows and as the mode switch; the row tap casts it to Activity, so
     * outside ProtectChooseFriendActivity it must be an Activity.
     */
    private Context context;
    private View mView;
    /**
     * Created empty and never replaced; the positions RecyclerView passes to onBindViewHolder
     * index straight into it.
     */
    private List<User> mDatas = new ArrayList<>();

    public ContactAdapter(Context context) {
        this.context = context;
    }

    public void addAll(List<User> items) {
        // The insert notification starts at the old size: with 5 rows, adding 3 notifies positions
        // 5 to 7. An empty list makes addAll return false, so nothing is notified; a null list
        // throws from ArrayList.addAll.
        int start = mDatas.size();
        if (mDatas.addAll(items)) {
            notifyItemRangeInserted(start, items.size());
        }
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        // A full change is signalled even when the list was already empty.
        notifyDataSetChanged();
    }

    public User getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public ViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_ attributes of the row's root are not
        // resolved against the RecyclerView; mView only ever holds the most recently created row.
        mView = View.inflate(context, R.layout.contact_list_item, null);
        return new ViewHoder(mView);
    }

    @Override
    public void onBindViewHolder(ViewHoder holder, final int position) {
        holder.mTv_item_onetoone_rv_nick3.setText(getItem(position).getNickname());
        holder.sign.setText(getItem(position).getSign());
        holder.mIv_item_onttoone_rv_avetor3.setImageURI(OtherUtils.getFileUrl(getItem(position).getAvatar()));
        // The badge shows only when vip_data and its level exist and the level is not "0" (case
        // ignored). Each other case sets GONE explicitly because a recycled holder keeps the
        // visibility of the row it showed before.
        if (getItem(position).getVip_data() != null && getItem(position).getVip_data().getLevel() != null) {
            if (!"0".equalsIgnoreCase(getItem(position).getVip_data().getLevel())) {
                holder.iv_vip_level.setImageResource(ImageRes.getVipLevel(getItem(position).getVip_data().getLevel()));
                holder.iv_vip_level.setVisibility(View.VISIBLE);
            } else {
                holder.iv_vip_level.setVisibility(View.GONE);
            }
        } else {
            holder.iv_vip_level.setVisibility(View.GONE);
        }
        // Gender 2 picks the girl background and the dynamic_wumon icon; every other value, 0
        // included, gets the boy drawables.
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
                // In choose-friend mode a row tap does nothing; otherwise it opens
                // HomepageActivity with the user's uid under "uid" and request code 1.
                if (!(context instanceof ProtectChooseFriendActivity)) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", mDatas.get(position).getUid());
                    ((Activity) context).startActivityForResult(intent, 1);
                }
            }
        });

        // Both modes share one layout, so each branch hides the other mode's control before
        // showing its own.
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
            // The in-room label appears only when in_room is non-null, non-empty and not "0"; its
            // text comes from in_room_text, not from in_room itself.
            if (mDatas.get(position).getIn_room() != null && !mDatas.get(position).getIn_room().isEmpty()) {
                holder.tv_in_room.setText(mDatas.get(position).getIn_room_text());
                holder.tv_in_room.setVisibility(mDatas.get(position).getIn_room().equalsIgnoreCase("0") ? View.GONE : View.VISIBLE);
            } else {
                holder.tv_in_room.setVisibility(View.GONE);
            }
            holder.tv_in_room.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both covers are stored on the RoomController singleton before startVoiceRoom
                    // is called. in_room goes through Long.valueOf, so "0042" is passed as "42",
                    // and a non-numeric value throws NumberFormatException.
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
     * Looks up each child view once per inflated row, so binding only sets values on these fields.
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

        public ViewHoder(View itemview) {
            super(itemview);
            mIv_item_onttoone_rv_avetor3 = (SimpleDraweeView) itemview.findViewById(R.id.iv_item_onttoone_rv_avetor3);
            mTv_item_onetoone_rv_nick3 = (TextView) itemview.findViewById(R.id.tv_item_onetoone_rv_nick3);
            sign = (TextView) itemview.findViewById(R.id.sign);
            // itemView is the field RecyclerView.ViewHolder sets from super(itemview), so these
            // lookups search the same view as the parameter used above.
            dynamic_gender_box = (LinearLayout) itemView.findViewById(R.id.dynamic_gender_box);
            dynamic_age = (TextView) itemView.findViewById(R.id.dynamic_age);
            dynamic_gender = (ImageView) itemView.findViewById(R.id.dynamic_gender);
            iv_vip_level = (ImageView) itemView.findViewById(R.id.iv_vip_level);
            tv_in_room = (TextView) itemView.findViewById(R.id.tv_in_room);
            tv_protect_ta = (TextView) itemView.findViewById(R.id.tv_protect_ta);
        }
    }
}
