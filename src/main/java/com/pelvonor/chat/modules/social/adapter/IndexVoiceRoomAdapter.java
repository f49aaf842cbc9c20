/*
 * Shows voice rooms as a RecyclerView list, with one layout per room and a separate full-screen
 * empty layout. Callers fill the list through addAll, which appends only rooms not already
 * present, and reset it with clear. onBindViewHolder picks the layout from getItemViewType and
 * fills each room row from its VoiceRoom: avatar, title, lock icon, online count, sign and one tag
 * chip per non-empty tag. Tapping the avatar opens the room owner's homepage. Tapping the row
 * passes the room's cover images to RoomController and then starts the voice room.
 */
package com.pelvonor.chat.modules.social.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.model.VoiceRoom;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexVoiceRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rooms in display order; adapter positions index straight into this list when rows are shown.
     */
    private List<VoiceRoom> mData = new ArrayList<>();
    private Context mContext;
    private Fragment fragment;
    private static final int VIEW_TYPE_NO_DATA = 1;
    /**
     * When true, every position reports VIEW_TYPE_NO_DATA and getItemCount reports a single row,
     * so only the empty placeholder is shown.
     */
    private boolean noData = false;

    public IndexVoiceRoomAdapter(Context context) {
        mContext = context;
    }


    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Duplicates are detected with List.contains, which uses VoiceRoom.equals. Rooms already in
     * mData are skipped, as are repeats within the incoming list.
     */
    public void addAll(List<VoiceRoom> list) {
        int oldPos = mData.size();
        for (VoiceRoom voiceRoom : list) {
            if (!mData.contains(voiceRoom)) {
                mData.add(voiceRoom);
            }
        }
        // Notifies only the rows that were actually appended. For example, 10 existing rooms plus
        // a batch of 5 that holds 2 duplicates gives 13 rooms and notifies the range (10, 3). If
        // every room was a duplicate, nothing is notified.
        if (oldPos != mData.size())
            notifyItemRangeInserted(oldPos, Math.abs(mData.size() - oldPos));

    }

    @Override
    public int getItemViewType(int position) {
        if (noData)
            return VIEW_TYPE_NO_DATA;

        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_TYPE_NO_DATA) {
            viewHolder =
                    new EmptyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.empty_layout, parent, false));
        } else {
            viewHolder = new IndexVoiceRoomViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_index_voice_room, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The empty row has no VoiceRoom behind it, so it must be handled before
        // mData.get(position) is reached.
        if (getItemViewType(position) == VIEW_TYPE_NO_DATA) {
            EmptyViewHolder viewHolder = (EmptyViewHolder) holder;
            viewHolder.setEmptyLayout();
            viewHolder.tv_empty_content.setText("当前没有群聊房间");
        } else {
            IndexVoiceRoomViewHolder viewHolder = (IndexVoiceRoomViewHolder) holder;
            // Final so the click listeners below capture the room bound at this moment.
            final VoiceRoom voiceRoom = mData.get(position);
            viewHolder.civ_avatar.setImageURI(OtherUtils.getFileUrl(voiceRoom.getAvatar()));
            viewHolder.tv_room_title.setText(voiceRoom.getRoom_title());
            // A room_lock value of exactly "1" marks the room as locked. Any other value,
            // including null, hides the lock icon.
            viewHolder.iv_room_lock.setVisibility("1".equals(voiceRoom.getRoom_lock()) ? View.VISIBLE : View.GONE);
            viewHolder.tv_online_count.setText(voiceRoom.getOnline_count());
            viewHolder.tv_sign.setText(voiceRoom.getSign());

            viewHolder.civ_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, HomepageActivity.class);
                    intent.putExtra("uid", Integer.valueOf(voiceRoom.getUid()));
                    mContext.startActivity(intent);
                }
            });
            // The cover images must be set on RoomController before startVoiceRoom is called. The
            // lock flag is passed so the controller knows the room is locked.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RoomController.getInstance().setRoom_cover(voiceRoom.getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(voiceRoom.getRoom_enter_cover());
                    RoomController.getInstance().startVoiceRoom(mContext, voiceRoom.getUid(), "1".equals(voiceRoom.getRoom_lock()));
                }
            });

            if (viewHolder.ll_tag != null){
                // Holders are recycled, so chips left from a previous room are removed first.
                // Without this, tags would pile up across binds.
                viewHolder.ll_tag.removeAllViews();
                if (voiceRoom.getTag() != null && !voiceRoom.getTag().isEmpty()){
                    for (String str:voiceRoom.getTag()){
                        // Empty tag strings get no chip, so they leave no blank gap in the row.
                        if (!str.isEmpty()){
                            TextView textView = new TextView(mContext);
                            textView.setBackgroundResource(R.drawable.shape_circle_stroke_purple);
                            textView.setGravity(Gravity.CENTER);
                            textView.setPadding(OtherUtils.dpToPx(5),0,OtherUtils.dpToPx(5),0);
                            textView.setTextColor(mContext.getResources().getColor(R.color.dialog_voice_room_setting_tv));
                            textView.setTextSize(12);
                            textView.setText(str);
                            viewHolder.ll_tag.addView(textView);
                            // A new TextView has no LinearLayout params until addView gives it
                            // defaults. That is why the right margin is set only after the view
                            // has been added.
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
                            params.setMargins(0,0,OtherUtils.dpToPx(2),0);
                            textView.setLayoutParams(params);
                        }
                    }
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // Reduces to 1 while the empty type is active, otherwise to mData.size(), or 0 if mData is
        // null.
        return getItemViewType(0) == VIEW_TYPE_NO_DATA ? 1 : mData == null ? 0 : mData.size() > 0 ? mData.size() : mData.size();
    }

    class IndexVoiceRoomViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView civ_avatar;
        public TextView tv_room_title;
        public ImageView iv_room_lock;
        public TextView tv_online_count;
        public View btn_room;
        public TextView tv_sign;
        public LinearLayout ll_tag;

        public IndexVoiceRoomViewHolder(View itemView) {
            super(itemView);
            civ_avatar = (SimpleDraweeView) itemView.findViewById(R.id.civ_avatar);
            tv_room_title = (TextView) itemView.findViewById(R.id.tv_room_title);
            iv_room_lock = (ImageView) itemView.findViewById(R.id.iv_room_lock);
            tv_online_count = (TextView) itemView.findViewById(R.id.tv_online_count);
            btn_room = itemView.findViewById(R.id.btn_room);
            tv_sign = (TextView) itemView.findViewById(R.id.tv_sign);
            ll_tag = (LinearLayout) itemView.findViewById(R.id.ll_tag);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_empty_content;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            tv_empty_content = (TextView) itemView.findViewById(R.id.tv_empty_content);
        }


        /**
         * Stretches the placeholder row to full screen width and height, so the empty message
         * fills the whole list area rather than a single row.
         */
        public void setEmptyLayout() {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = OtherUtils.getScreenWidth(mContext);
            params.height = OtherUtils.getScreenHeight(mContext);
            itemView.setLayoutParams(params);
        }
    }

}
