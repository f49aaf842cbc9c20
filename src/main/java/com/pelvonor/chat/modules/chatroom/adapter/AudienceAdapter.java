/*
 * Shows chat room members as a list of avatars with wealth, VIP and ward badges, and passes taps
 * and long presses to a listener along with the row's position. The adapter keeps the caller's
 * member list and changes it in place through addAll and clear, telling RecyclerView about each
 * change. When binding, the signed-in user's own row uses the avatar stored in preferences instead
 * of the one sent with the member.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class AudienceAdapter extends RecyclerView.Adapter {

    private static final String TAG = AudienceAdapter.class.getSimpleName();
    /**
     * The list from the constructor is stored as given, so addAll and clear also change the
     * caller's list.
     */
    private List<ChatRoomMemberList.ChatRoomMember> list;
    private Context context;

    private OnRecyclerViewListener onRecyclerViewListener;

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    public AudienceAdapter(Context context, List<ChatRoomMemberList.ChatRoomMember> list) {
        this.list = list;
        this.context = context;
    }

    public void addAll(List<ChatRoomMemberList.ChatRoomMember> list) {
        // New rows start at the old size, e.g. 5 members plus 3 added gives an insert notice for
        // positions 5 to 7; List.addAll returns false for an empty argument, so nothing is
        // notified then.
        int lastIndex = this.list.size();
        if (this.list.addAll(list)) {
            notifyItemRangeInserted(lastIndex, list.size());
        }
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout params from the item layout's root are not
        // applied by a parent.
        return new PersonViewHolder(LayoutInflater.from(context).inflate(R.layout.room_audience_list_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        PersonViewHolder holder = (PersonViewHolder) viewHolder;
        // The holder keeps the bound position so its click handlers can hand it to the listener.
        holder.position = position;
        ChatRoomMemberList.ChatRoomMember person = list.get(position);
        //获取发送者头像信息，如果是则赋值当前登录用户头像
        String avatar = person.getAvatar();
        if (person.getId() == PreferenceManager.getInstance().getUserId()) {
            avatar = PreferenceManager.getInstance().getUserAvatar();
        }
        // Reload is skipped only when the view's image_id tag already equals the avatar key,
        // ignoring case; a missing tag always triggers a load.
        if ((holder.headImageView.getTag(R.id.image_id) == null) || !((String) (holder.headImageView.getTag(R.id.image_id))).equalsIgnoreCase(avatar)) {
            holder.headImageView.setImageURI(OtherUtils.getFileUrl(avatar));
        }
        int wealthLevel = person.getWealth_level();
        // Clamps the level to the last drawable, e.g. with 20 images a level of 25 shows index 19.
        holder.levelImageView.setImageResource(ImageRes.imageWealthRes[Math.min(wealthLevel, ImageRes.imageWealthRes.length - 1)]);

        // Both badges are hidden first because recycled holders may still show the previous
        // member's badges; each reappears only for non-null, non-zero level data.
        holder.iv_vip_level.setVisibility(View.GONE);
        holder.iv_protect_level.setVisibility(View.GONE);
        if (person.getVip_data() != null) {
            showVipLevel(holder.iv_vip_level, person.getVip_data().getLevel());
        }
        if (person.getWard_data() != null) {
            showWardLevel(holder.iv_protect_level, person.getWard_data().getLevel());
        }

    }

    /**
     * A null level returns early, leaving the badge hidden by the bind; "0" hides it, and any
     * other string is mapped to a drawable by ImageRes and shown.
     */
    private void showVipLevel(ImageView iv_vip_level, String vipLevel) {
        if (vipLevel == null) {
            return;
        }
        if ("0".equalsIgnoreCase(vipLevel)) {
            iv_vip_level.setVisibility(View.GONE);
        } else {
            iv_vip_level.setImageResource(ImageRes.getVipLevel(vipLevel));
            iv_vip_level.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule as showVipLevel, but the image comes from the voice ward set.
     */
    private void showWardLevel(ImageView iv_protect_level, String wardLevel) {
        if (wardLevel == null) {
            return;
        }
        if ("0".equalsIgnoreCase(wardLevel)) {
            iv_protect_level.setVisibility(View.GONE);
        } else {
            iv_protect_level.setImageResource(ImageRes.getVoiceWardLevel(wardLevel));
            iv_protect_level.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public View rootView;
        public SimpleDraweeView headImageView;
        public ImageView levelImageView;
        public ImageView iv_vip_level;
        public ImageView iv_protect_level;
        /**
         * Set on each bind and used as the index reported to the listener.
         */
        public int position;

        public PersonViewHolder(View itemView) {
            super(itemView);
            headImageView = (SimpleDraweeView) itemView.findViewById(R.id.imageView_header);
            levelImageView = (ImageView) itemView.findViewById(R.id.imageView_level);
            iv_vip_level = (ImageView) itemView.findViewById(R.id.iv_vip_level);
            iv_protect_level = (ImageView) itemView.findViewById(R.id.iv_protect_level);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // With no listener the long press is reported as not handled.
            return onRecyclerViewListener != null ? onRecyclerViewListener.onItemLongClick(position) : false;

        }
    }


    /**
     * Receives row positions; the value onItemLongClick returns becomes the view's long-click
     * result.
     */
    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }


}
