/*
 * Binds a list of users to guard-list rows. Each row shows the avatar, the nickname, a gender
 * badge with age, VIP and guard-level icons, and either a sign line or the remaining guard days.
 * Rows are appended with addAll and emptied with clear, each sending the matching RecyclerView
 * notification. Tapping a row opens HomepageActivity for that user's uid.
 */
package com.pelvonor.chat.modules.protect;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class ProtectForMeAdapter extends RecyclerView.Adapter<ProtectForMeAdapter.ViewHolder> {

    /**
     * Starts empty and is never reassigned in this class, so addAll and clear always act on the
     * same list.
     */
    private List<User> mData = new ArrayList<>();
    private Context mContext;

    public ProtectForMeAdapter(Context context) {
        this.mContext = context;
    }

    public void addAll(List<User> datas) {
        // The old size is the first new position: with 5 rows and 3 added, positions 5 to 7 are
        // reported as inserted.
        int startPosition = mData.size(); // 位置
        // Nothing is notified when the incoming list is empty, since addAll then returns false.
        if (mData.addAll(datas)) {
            notifyItemRangeInserted(startPosition, datas.size()); // 刷新
        }
    }

    public void clear() {
        if (mData != null) {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_protect_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final User user = mData.get(position);
        holder.civ_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.tv_nickname.setText(user.getNickname());

        // Gender 2 gets the female badge; any other value gets the male one.
        if (user.getGender() == 2) {
            // 女
            holder.ll_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_girl_bg);
            holder.iv_gender.setImageResource(R.drawable.dynamic_wumon);
        } else {
            holder.ll_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_boy_bg);
            holder.iv_gender.setImageResource(R.drawable.dynamic_man);
        }

        holder.tv_age.setText(String.valueOf(user.getAge()));

        // Row views are reused, so the VIP icon, guard icon and label are reset to hidden or empty
        // before each bind. This keeps a previous user's badges from showing on the wrong row.
        holder.iv_vip.setVisibility(View.GONE);
        if (user.getVip_data() != null && user.getVip_data().getLevel() != null) {
            // Level "0" means no VIP and keeps the icon hidden; any other level takes its icon
            // from ImageRes.
            if (!"0".equals(user.getVip_data().getLevel())) {
                holder.iv_vip.setImageResource(ImageRes.getVipLevel(user.getVip_data().getLevel()));
                holder.iv_vip.setVisibility(View.VISIBLE);
            } else {
                holder.iv_vip.setVisibility(View.GONE);
            }
        }

        // The sign shows by default and is replaced by the remaining-days text when the user has
        // guard data.
        holder.tv_day.setText((user.getSign() != null ? user.getSign() : ""));
        Ward_data ward_data = user.getWard_data();
        holder.iv_protect_icon.setVisibility(View.GONE);
        holder.tv_protect_label.setText("");
        if (ward_data != null) {
            holder.tv_day.setText(Html.fromHtml(setHtmlText("剩余", ward_data.getEnd_day(), "天")));

            String level = ward_data.getLevel();
            if (level != null) {
                // A nonzero guard level shows its icon and the guard name in that level's color.
                // Level "0" or null leaves both hidden from the reset above.
                if (!"0".equals(level)) {
                    holder.iv_protect_icon.setImageResource(ImageRes.getWardLevel(level));
                    holder.tv_protect_label.setText(ward_data.getName());
                    holder.tv_protect_label.setTextColor(mContext.getResources().getColor(ImageRes.getWardNameColor(level)));
                    holder.iv_protect_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_protect_icon.setVisibility(View.GONE);
                }
            }

        }

        // The user is final, so the click listener reads the user bound to this row at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看Ta的主页
                Intent intent = new Intent(mContext, HomepageActivity.class);
                intent.putExtra("uid", user.getUid());
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Builds three font spans for Html.fromHtml: grey front, pink middle and grey back text. For
     * example, 剩余, 12, 天 renders the 12 in pink between the two grey words.
     */
    private String setHtmlText(String front_text, String mid_text, String back_text) {
        String str = "<font color='#999999'>" + front_text + "</font>"
                + "<font color='#ff4d80'>" + mid_text + "</font>"
                + "<font color='#999999'>" + back_text + "</font>";
        return str;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Looks up each row view once, when the holder is created, so binding does not search the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView civ_avatar;
        private TextView tv_nickname;
        private View ll_gender_box;
        private ImageView iv_gender;
        private TextView tv_age;
        private TextView tv_day;
        private ImageView iv_protect_icon;
        private TextView tv_protect_label;
        private ImageView iv_vip;

        public ViewHolder(View itemView) {
            super(itemView);
            civ_avatar = itemView.findViewById(R.id.civ_avatar);
            tv_nickname = itemView.findViewById(R.id.tv_nickname);
            ll_gender_box = itemView.findViewById(R.id.ll_gender_box);
            iv_gender = itemView.findViewById(R.id.iv_gender);
            tv_age = itemView.findViewById(R.id.tv_age);
            tv_day = itemView.findViewById(R.id.tv_day);
            iv_protect_icon = itemView.findViewById(R.id.iv_protect_icon);
            tv_protect_label = itemView.findViewById(R.id.tv_protect_label);
            iv_vip = itemView.findViewById(R.id.iv_vip);
        }

    }
}
