/*
 * Lists users in a RecyclerView. Each row shows an avatar, a VIP badge, the nickname, a gender box
 * with age, the text from getView_at_text and a signature. addAll appends rows and notifies only
 * the inserted range; clear empties the list and refreshes everything. Tapping a row opens
 * HomepageActivity with that user's uid.
 */
package com.pelvonor.chat.modules.me.adapter;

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
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class SeenMeAdapter extends RecyclerView.Adapter<SeenMeAdapter.ViewHolder> {
    private Context mContext;
    private List<User> mDatas = new ArrayList<>();

    public SeenMeAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Example: with 8 users present and 4 added, positions 8 to 11 are announced. An empty batch
     * sends no notification, and a null list throws from addAll.
     */
    public void addAll(List<User> data) {
        int positionStart = mDatas.size();
        if (mDatas.addAll(data)) {
            notifyItemRangeInserted(positionStart, data.size());
        }
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(View.inflate(mContext, R.layout.item_seen_me, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final User user = mDatas.get(position);
        holder.civ_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));

        // When vip_data or its level is null, the badge is hidden.
        holder.iv_vip_level.setVisibility(View.GONE);
        if (user.getVip_data() != null && user.getVip_data().getLevel() != null) {
            // The level is a string. "0" means no badge, and any other value is passed to
            // ImageRes.getVipLevel for the drawable.
            if (!"0".equalsIgnoreCase(user.getVip_data().getLevel())) {
                holder.iv_vip_level.setImageResource(ImageRes.getVipLevel(user.getVip_data().getLevel()));
                holder.iv_vip_level.setVisibility(View.VISIBLE);
            } else {
                holder.iv_vip_level.setVisibility(View.GONE);
            }
        }

        holder.tv_name.setText(user.getNickname());

        // Gender 2 picks the girl-named background and icon. Any other value, including 0, falls
        // to the boy-named pair.
        if (user.getGender() == 2) {
            holder.ll_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_girl_bg);
            holder.iv_gender.setImageResource(R.drawable.dynamic_wumon);
        } else {
            holder.ll_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_boy_bg);
            holder.iv_gender.setImageResource(R.drawable.dynamic_man);
        }

        // String.valueOf makes the age text, so setText does not treat an int as a string resource
        // id.
        holder.tv_age.setText(String.valueOf(user.getAge()));
        holder.tv_time.setText(user.getView_at_text());
        holder.tv_sign.setText(user.getSign());

        // Captures the bound User object rather than the position, so a tap opens the user this
        // row was bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomepageActivity.class);
                intent.putExtra("uid", user.getUid());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 if mDatas is null, though the field is initialised and never reassigned here.
        return mDatas == null ? 0 : mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView civ_avatar;
        ImageView iv_vip_level;
        TextView tv_name;
        LinearLayout ll_gender_box;
        ImageView iv_gender;
        TextView tv_age;
        TextView tv_time;
        TextView tv_sign;

        public ViewHolder(View itemView) {
            super(itemView);
            this.civ_avatar = (SimpleDraweeView) itemView.findViewById(R.id.civ_avatar);
            this.iv_vip_level = (ImageView) itemView.findViewById(R.id.iv_vip_level);
            this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            this.ll_gender_box = (LinearLayout) itemView.findViewById(R.id.ll_gender_box);
            this.iv_gender = (ImageView) itemView.findViewById(R.id.iv_gender);
            this.tv_age = (TextView) itemView.findViewById(R.id.tv_age);
            this.tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            this.tv_sign = (TextView) itemView.findViewById(R.id.tv_sign);
        }
    }

}
