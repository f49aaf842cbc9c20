/*
 * Adapts a list of nearby users to grid cells in a RecyclerView. addAll appends only users not
 * already held and notifies just the inserted range, while clear empties the list.
 * onBindViewHolder fills each cell with avatar, nickname, sign, location, online mark, gender and
 * age. It also wires a status button that either enters the voice room the user is in or starts a
 * video call, and an avatar click that opens the user's homepage.
 */
package com.pelvonor.chat.modules.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.social.holder.IndexNearbyViewHolder;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class NearByGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate cells, load drawables and start activities and calls.
     */
    private Context context;

    public NearByGridAdapter(Context context) {
        this.context = context;
    }

    private List<User> mData = new ArrayList<>();

    public void clear() {
        if (mData != null) {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Duplicates are detected with contains, so User equality decides them and each check scans
     * the list; with 10 held users and 5 incoming of which 2 are present, start is 10 and end 13,
     * giving notifyItemRangeInserted(10, 3).
     */
    public void addAll(List<User> list) {
        int start = mData.size();
        for (User temp : list) {
            if (!mData.contains(temp)) {
                mData.add(temp);
            }
        }
        int end = mData.size();
        if (start != end)
            notifyItemRangeInserted(start, Math.abs(end - start));
    }

    /**
     * Returns the default, so every cell shares one view type and one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_index_nearby_grid, parent, false);
        return new IndexNearbyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates IndexNearbyViewHolder.
        IndexNearbyViewHolder viewHolder = (IndexNearbyViewHolder) holder;
        User near = mData.get(position);
        viewHolder.iv_item_nearby_avatar.setImageURI(OtherUtils.getFileUrl(near.getAvatar()));
        viewHolder.tv_item_nearby_nick.setText(near.getNickname());
        viewHolder.tv_item_nearby_sign.setText(near.getSign());

        // Province and city are joined with a space: province "A" with no city gives "A " and is
        // shown, while both null gives an empty string and the view is hidden.
        String cityLocation = "";
        if (near.getProvince() != null) {
            cityLocation = near.getProvince() + " ";
        }
        cityLocation += near.getCity() != null ? near.getCity() : "";
        viewHolder.tv_item_nearby_locate.setVisibility((!cityLocation.isEmpty()) ? View.VISIBLE : View.GONE);
        viewHolder.tv_item_nearby_locate.setText(cityLocation.isEmpty() ? "" : cityLocation);

        // "0" means not in a room; any other value is used as a room id through Long.valueOf, so
        // it must be numeric.
        if (!near.getIn_room().equals("0")) {
            Drawable arrayIv = context.getResources().getDrawable(R.drawable.nearby_arrow);
            // setCompoundDrawables draws using each drawable's own bounds, so they are sized
            // explicitly here.
            arrayIv.setBounds(0, 0, OtherUtils.dpToPx(4), OtherUtils.dpToPx(6));

            Drawable leftIv = context.getResources().getDrawable(R.drawable.fujin_zbz);
            leftIv.setBounds(0, 0, OtherUtils.dpToPx(4), OtherUtils.dpToPx(4));
            viewHolder.tv_item_nearby_status.setCompoundDrawables(leftIv, null, arrayIv, null);
            viewHolder.tv_item_nearby_status.setText(near.getIn_room_text());
            viewHolder.tv_item_nearby_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RoomController.getInstance().setRoom_cover(near.getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(near.getRoom_enter_cover());
                    RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(near.getIn_room())));
                }
            });
        } else {
            // Holders are recycled, so in-room drawables and the room click from a previous
            // binding are replaced here.
            viewHolder.tv_item_nearby_status.setCompoundDrawables(null, null, null, null);
            viewHolder.tv_item_nearby_status.setText("视频呼叫");
            viewHolder.tv_item_nearby_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-zero SpeedDatingState means speed dating is active; it is ended first,
                    // and the call starts only in endDatingSuccess.
                    if (MyApplication.SpeedDatingState == 0) {
                        AVChatController.getInstance().startVideoChat(context, String.valueOf(near.getUid()), CreateInType.AVCHAT.getValue(), null);
                    } else {
                        SpeedDatingConstants.endDating(context, new SpeedDatingCallBack() {
                            @Override
                            public void endDatingSuccess() {
                                AVChatController.getInstance().startVideoChat(context, String.valueOf(near.getUid()), CreateInType.AVCHAT.getValue(), null);
                            }
                        });
                    }

                }
            });
        }

        // The online mark shows only for the exact string "1".
        viewHolder.ll_item_nearby.setVisibility("1".equals(near.getIs_online()) ? View.VISIBLE : View.GONE);
        // Gender 2 gets the girl styling; any other value gets the boy styling.
        if (near.getGender() == 2) {
            viewHolder.ll_gender_box_big.setBackgroundResource(R.drawable.dynamic_gender_box_girl_bg);
            viewHolder.iv_gender_big.setImageResource(R.drawable.dynamic_wumon);
        } else {
            viewHolder.ll_gender_box_big.setBackgroundResource(R.drawable.dynamic_gender_box_boy_bg);
            viewHolder.iv_gender_big.setImageResource(R.drawable.dynamic_man);
        }
        viewHolder.tv_age_big.setText(String.valueOf(near.getAge()));

        viewHolder.iv_item_nearby_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", near.getUid());
                context.startActivity(intent);
            }
        });

        // Divider lines alternate by position, so position 0 shows only rightLine and position 1
        // only leftLine; this is skipped when either view is absent from the holder.
        if (viewHolder.leftLine != null && viewHolder.rightLine != null) {
            viewHolder.leftLine.setVisibility(position % 2 == 0 ? View.GONE : View.VISIBLE);
            viewHolder.rightLine.setVisibility(position % 2 == 0 ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

}
