/*
 * Shows chat room members in a RecyclerView with avatar, nickname, a level badge and an optional
 * VIP badge, and opens a member's homepage when the avatar is tapped. addAllOnlineNumber appends
 * only members not already held, so successive loads add up, and clear empties the list before a
 * fresh load. The row whose member id equals the room id given to the constructor shows a
 * live-level badge, while every other row shows a wealth-level badge. The constructor's context
 * starts the homepage for a result, so it has to be an Activity.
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
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;

public class VoiceRoomOnlineNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ChatRoomMemberList.ChatRoomMember> mMemberList = new ArrayList<>();
    private Context mContext;
    /**
     * Room id compared with each member's id in onBindViewHolder to choose which level badge the
     * row shows.
     */
    private long mRoomid;
    private static final int INTNET_ONLINE_BACK_REQUIRE_CODE = 300;//请求码

    public VoiceRoomOnlineNumberAdapter(Context context, long roomid) {
        mContext = context;
        mRoomid = roomid;
    }

    public ChatRoomMemberList.ChatRoomMember getItem(int position) {
        return mMemberList.get(position) != null ? mMemberList.get(position) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_room_voice_online_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ViewHolder) holder).civ_avatar.setImageURI(OtherUtils.getFileUrl(mMemberList.get(position).getAvatar()));
        ((ViewHolder) holder).name.setText(mMemberList.get(position).getNickname());
        int liveLevel = mMemberList.get(position).getLive_level();
        int wealthLevel = mMemberList.get(position).getWealth_level();
        // With room id 42, the member whose id is 42 gets imageLiveLevelRes; every other member
        // gets imageWealthRes. Both indexes are capped at their array's last entry, e.g. level 15
        // with 10 badges shows badge 9.
        if (mRoomid == mMemberList.get(position).getId()) {
            ((ViewHolder) holder).level.setImageResource(ImageRes.imageLiveLevelRes[Math.min(liveLevel, ImageRes.imageLiveLevelRes.length - 1)]);//直播等级
        } else {
            ((ViewHolder) holder).level.setImageResource(ImageRes.imageWealthRes[Math.min(wealthLevel, ImageRes.imageWealthRes.length - 1)]);//财富等级
        }
        // The else branch must set GONE, because a recycled holder may still show the VIP badge of
        // an earlier row.
        if (!mMemberList.get(position).getVip_data().getLevel().equals("0")) {//VIP
            ((ViewHolder) holder).vip.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).vip.setImageResource(ImageRes.getVipLevel(mMemberList.get(position).getVip_data().getLevel()));
        } else {
            ((ViewHolder) holder).vip.setVisibility(View.GONE);
        }
        ((ViewHolder) holder).civ_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomepageActivity.class);
                // The member's id goes out as an int under "uid", along with the flag marking the
                // online-list origin.
                intent.putExtra("uid", (int) mMemberList.get(position).getId());
                intent.putExtra("voiceroom_online", true);
                ((Activity) mContext).startActivityForResult(intent,INTNET_ONLINE_BACK_REQUIRE_CODE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMemberList.size();
    }

    /**
     * Empties the list and redraws, so the next addAllOnlineNumber starts from row 0.
     */
    public void clear() {
        mMemberList.clear();
        notifyDataSetChanged();
    }

    /**
     * 添加所有在线
     *
     * @param list
     */
    public void addAllOnlineNumber(ArrayList<ChatRoomMemberList.ChatRoomMember> list) {
        // A null or empty list returns at once, and no notification is sent.
        if (list == null || list.size() == 0) return;
        if (mMemberList == null) return;
        // The old size marks the index where the first appended row will sit.
        int old = mMemberList.size();
        for (ChatRoomMemberList.ChatRoomMember member : list) {
            // contains uses the member's equals, so a member already held is skipped. A repeat
            // inside the incoming list is also skipped once its first copy has been added.
            if (!mMemberList.contains(member)) {
                mMemberList.add(member);
            }
        }
        // With 5 rows held and 4 incoming, 1 of them already held, the size becomes 8 and rows 5
        // to 7 are reported as inserted. If nothing was added, no notification is sent.
        if (old != mMemberList.size()) {
            notifyItemRangeInserted(old, Math.abs(mMemberList.size() - old));
        }
    }

    /**
     * 根据ID删除
     *
     * @param id
     */
    public void removeUserById(long id) {
        // Only the first member whose id matches is removed, and the whole list is then redrawn.
        for (int i = 0; i < mMemberList.size(); i++) {
            if (mMemberList.get(i).getId() == id) {
                mMemberList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Looks up the four child views once per inflated row for reuse on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView civ_avatar;//头像
        private TextView name;//呢称
        private ImageView level;//等级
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
