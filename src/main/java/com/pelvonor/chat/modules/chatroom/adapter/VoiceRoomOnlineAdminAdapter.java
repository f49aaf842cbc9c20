/*
 * Shows a list of room admins in a RecyclerView, each row with avatar, nickname, a wealth-level
 * badge and an optional VIP badge, and opens the tapped user's homepage. The owner loads the whole
 * list through addAllOnlineAdmin, which replaces any earlier rows, and drops single users through
 * removeUserById; both redraw every row. The constructor's context also starts the homepage for a
 * result, so it has to be an Activity.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomOnlineAdminAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<User> mAdminList = new ArrayList<>();
    private Context mContext;
    /**
     * Request code sent with startActivityForResult, so the hosting Activity can match the
     * homepage's result in its onActivityResult.
     */
    private static final int INTNET_ONLINE_BACK_REQUIRE_CODE = 300;//请求码

    public VoiceRoomOnlineAdminAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the user at the given row; an index outside 0 to size-1 throws from the list itself.
     */
    public User getItem(int position) {
        return mAdminList.get(position) != null ? mAdminList.get(position) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_room_voice_online_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ViewHolder) holder).civ_avatar.setImageURI(OtherUtils.getFileUrl(mAdminList.get(position).getAvatar()));
        ((ViewHolder) holder).name.setText(mAdminList.get(position).getNickname());
        // Math.min caps the index at the last badge in the array, e.g. with 10 badges a wealth
        // level of 15 shows badge 9.
        int wealthLevel = mAdminList.get(position).getWealth_level();
        ((ViewHolder) holder).level.setImageResource(ImageRes.imageWealthRes[Math.min(wealthLevel, ImageRes.imageWealthRes.length - 1)]);//财富等级
        // A VIP level of "0" hides the badge and any other string shows it; the else branch must
        // reset to GONE because a recycled holder keeps the visibility set for an earlier row.
        if (!mAdminList.get(position).getVip_data().getLevel().equals("0")) {
            ((ViewHolder) holder).vip.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).vip.setImageResource(ImageRes.getVipLevel(mAdminList.get(position).getVip_data().getLevel()));
        } else {
            ((ViewHolder) holder).vip.setVisibility(View.GONE);
        }
        ((ViewHolder) holder).civ_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position used here is the one captured when the row was bound.
                Intent intent = new Intent(mContext, HomepageActivity.class);
                intent.putExtra("uid", mAdminList.get(position).getUid());
                intent.putExtra("voiceroom_online",true);
                ((Activity) mContext).startActivityForResult(intent,INTNET_ONLINE_BACK_REQUIRE_CODE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAdminList.size();
    }

    /**
     * 添加所有的管理员
     *
     * @param list
     */
    public void addAllOnlineAdmin(List<User> list) {
        // A null list returns and keeps the current rows, while an empty list clears every row.
        if (list == null || mAdminList == null) return;
        mAdminList.clear();
        mAdminList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 根据ID删除
     *
     * @param id
     */
    public void removeUserById(long id) {
        // Only the first user whose uid matches is removed; with no match the list and the view
        // stay unchanged.
        for (int i = 0; i < mAdminList.size(); i++) {
            if (mAdminList.get(i).getUid() == id) {
                mAdminList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Looks up the four child views once per inflated row, so binding only sets their content.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView civ_avatar;//头像
        private TextView name;//呢称
        private ImageView level;//财富等级
        private ImageView vip;//VIP

        public ViewHolder(View inflate) {
            super(inflate);
            civ_avatar = (SimpleDraweeView) itemView.findViewById(R.id.adapter_voice_room_online_avatar);
            name = (TextView) itemView.findViewById(R.id.adapter_voice_room_online_name);
            level = (ImageView) itemView.findViewById(R.id.adapter_voice_room_online_level);
            vip = (ImageView) itemView.findViewById(R.id.adapter_voice_room_online_vip);
        }
    }
}
