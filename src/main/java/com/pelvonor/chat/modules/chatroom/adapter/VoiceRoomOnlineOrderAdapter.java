/*
 * Shows a list of talk users in a RecyclerView with avatar, nickname, a wealth-level badge and an
 * optional VIP badge, and opens a user's homepage when the avatar is tapped. addAllOnlineOrder
 * replaces the whole list and redraws it, and removeUserById drops one user by id. The
 * constructor's context starts the homepage for a result, so it has to be an Activity.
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
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomOnlineOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<TalkUserList.TalkUser> mOrderList = new ArrayList<>();
    private Context mContext;
    /**
     * Request code the hosting Activity receives back in onActivityResult when the homepage
     * finishes.
     */
    private static final int INTNET_ONLINE_BACK_REQUIRE_CODE = 300;//请求码

    public VoiceRoomOnlineOrderAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the user at the given row; an index out of range throws from the list.
     */
    public TalkUserList.TalkUser getItem(int position) {
        return mOrderList.get(position) != null ? mOrderList.get(position) : null;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_room_voice_online_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ViewHolder) holder).civ_avatar.setImageURI(OtherUtils.getFileUrl(mOrderList.get(position).getAvatar()));
        ((ViewHolder) holder).name.setText(mOrderList.get(position).getNickname());

        // The wealth level is capped at the last badge, e.g. level 12 with 10 badges shows badge
        // 9.
        int wealthLevel = mOrderList.get(position).getWealth_level();
        ((ViewHolder) holder).level.setImageResource(ImageRes.imageWealthRes[Math.min(wealthLevel, ImageRes.imageWealthRes.length - 1)]);//财富等级

        // A VIP level of "0" hides the badge; resetting to GONE keeps a recycled holder from
        // showing an earlier row's badge.
        if (!mOrderList.get(position).getVip_data().getLevel().equals("0")) {
            ((ViewHolder) holder).vip.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).vip.setImageResource(ImageRes.getVipLevel(mOrderList.get(position).getVip_data().getLevel()));
        } else {
            ((ViewHolder) holder).vip.setVisibility(View.GONE);
        }
        ((ViewHolder) holder).civ_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomepageActivity.class);
                // The user's id goes out as an int under "uid", together with the online-list
                // flag.
                intent.putExtra("uid", (int) mOrderList.get(position).getId());
                intent.putExtra("voiceroom_online", true);
                ((Activity) mContext).startActivityForResult(intent,INTNET_ONLINE_BACK_REQUIRE_CODE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOrderList.size();
    }

    /**
     * 清空所有数据
     */
    public void clear(){
        // Only empties the backing list and sends no change notification, so the RecyclerView is
        // not told the rows are gone.
        mOrderList.clear();
    }

    /**
     * 添加所有数据
     *
     * @param list
     */
    public void addAllOnlineOrder(List<TalkUserList.TalkUser> list) {
        // A null list returns and keeps the current rows; an empty list clears them and redraws.
        if (list == null || mOrderList == null) return;
        mOrderList.clear();
        mOrderList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 根据ID删除
     *
     * @param id
     */
    public void removeUserById(long id) {
        // Removes the first user whose id matches and redraws every row; with no match nothing
        // changes.
        for (int i = 0; i < mOrderList.size(); i++) {
            if (mOrderList.get(i).getId() == id) {
                mOrderList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Looks up the avatar, name, level and VIP views once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView civ_avatar;
        private TextView name;
        private ImageView level;
        private ImageView vip;

        public ViewHolder(View inflate) {
            super(inflate);
            civ_avatar = (SimpleDraweeView) itemView.findViewById(R.id.adapter_voice_room_online_avatar);
            name = (TextView) itemView.findViewById(R.id.adapter_voice_room_online_name);
            level = (ImageView) itemView.findViewById(R.id.adapter_voice_room_online_level);
            vip = (ImageView) itemView.findViewById(R.id.adapter_voice_room_online_vip);
        }
    }
}
