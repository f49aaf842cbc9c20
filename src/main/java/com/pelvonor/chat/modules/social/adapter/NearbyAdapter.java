/*
 * Lists nearby users in a RecyclerView and also supports a group-chat mode in which users can be
 * picked for a mass message. Group-chat mode is a flag held globally by MyApplication. When it is
 * on, each row shows a selection icon in place of the call button. Tapping that icon toggles the
 * user in selectedItems and reports the new count through GroupChatNumCallBack. The type field
 * decides whether a row shows distance or province and city. nearConfig, when set, controls the
 * level badge. Tapping the call button starts a video chat, ending any speed-dating session first.
 */
package com.pelvonor.chat.modules.social.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.NearConfig;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.social.holder.NearbyViewHolder;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class NearbyAdapter extends RecyclerView.Adapter<NearbyViewHolder> {

    private List<User> mData = new ArrayList<>();
    /**
     * Users picked in group-chat mode. The list is public, so callers can read or change it
     * directly. Entries are matched by uid, not by object identity.
     */
    public ArrayList<User> selectedItems = new ArrayList<>();
    private Context context;
    private NearConfig nearConfig;
    /**
     * Optional. Each selection change checks it for null before calling it.
     */
    private GroupChatNumCallBack groupChatNumCallBack;

    /**
     * "distance" shows distance text and hides the location line. Any other value shows province
     * and city instead.
     */
    private String type = "distance";

    public void setGroupChatNumCallBack(GroupChatNumCallBack chatNumInterface) {
        this.groupChatNumCallBack = chatNumInterface;
    }


    public NearbyAdapter(Context context) {
        this.context = context;
    }

    public void setNearConfig(NearConfig nearConfig) {
        this.nearConfig = nearConfig;
    }

    /**
     * Leaving group-chat mode and dropping the selection together keeps the selection from
     * outliving the list it came from.
     */
    public void clear() {
        if (mData != null) {
            selectedItems.clear();
            MyApplication.getInstance().setInGroupChatMode(false);
            mData.clear();
        }
        notifyDataSetChanged();
    }

    public void clearSelect(){
        selectedItems.clear();
    }

    /**
     * Linear scan by uid, so a User object other than the one that was added still counts as
     * selected.
     */
    public boolean isSelected(int uid) {
        boolean isSelected = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getUid() == uid) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    /**
     * Removes only the first entry with a matching uid.
     */
    public void removeSelectd(int uid) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getUid() == uid) {
                selectedItems.remove(i);
                break;
            }
        }
    }

    /**
     * Unlike clear, this does not remove duplicates. addAll returns false for an empty list, which
     * skips the notify. For example, 8 users plus 4 new ones notifies the range (8, 4).
     */
    public void addAll(List<User> list) {

        int oldPos = mData.size();
        if (mData.addAll(list)) {
            notifyItemRangeInserted(oldPos, list.size());
        }

    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public NearbyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new NearbyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_nearby_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final NearbyViewHolder holder, final int position) {

        final User near = mData.get(position);
        OtherUtils.displayImage(context, near.getAvatar(), holder.civ_avatar);

        holder.tv_name.setText(near.getNickname());
        holder.tv_job.setText(near.getJob());
        holder.tv_job.setVisibility(near.getJob().isEmpty() ? View.GONE : View.VISIBLE);
        holder.tv_sign.setText(near.getSign());
        // A non-null province is followed by a space. So a null city leaves a trailing space, and
        // a null province gives the city alone.
        String location = "";
        if (near.getProvince() != null) {
            location += near.getProvince() + " ";
        }
        location += near.getCity() != null ? near.getCity() : "";
        holder.tv_location.setText(location);

        String distance = "";
        // In distance mode, the distance text and a "·" separator start the line. For example,
        // distance "1km" and last-online "5m" give "1km·5m". With no last-online text, the line
        // ends on the separator.
        if (type.equals("distance")) {
            holder.tv_location.setVisibility(View.GONE);
            distance += near.getDistance_text() + "·";
        } else {
            holder.tv_location.setVisibility(location.isEmpty() ? View.GONE : View.VISIBLE);
        }

        if (near.getLast_online_at_text() != null)
            distance = distance + near.getLast_online_at_text();
        holder.tv_distance_time.setText(distance);

        holder.tv_status.setText(near.getIn_room_text());
        // An in_room value of "0" means the user is not in a room. Any other value is treated as
        // the room id.
        holder.tv_status.setVisibility(near.getIn_room().equals("0") ? View.GONE : View.VISIBLE);

        holder.tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomController.getInstance().setRoom_cover(near.getRoom_cover());
                RoomController.getInstance().setRoom_enter_cover(near.getRoom_enter_cover());
                // The id is parsed with Long.valueOf and turned back into a String. A non-numeric
                // in_room value therefore throws NumberFormatException when tapped.
                RoomController.getInstance().startVoiceRoom(context,String.valueOf(Long.valueOf(near.getIn_room())));
            }
        });

        if (nearConfig != null) {
            int live_level = near.getLive_level();
            int wealth_level = near.getWealth_level();

            // Gender 1 shows the wealth badge; any other gender shows the live-level badge. Each
            // level is capped at the last index of its array. For example, level 15 with a
            // 10-entry array uses index 9.
            holder.iv_level.setImageResource(near.getGender() == 1 ? ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)] : ImageRes.imageLiveLevelRes[Math.min(live_level, ImageRes.imageLiveLevelRes.length - 1)]);
            holder.iv_level.setVisibility(nearConfig.getShow_level().equals("0") ? View.GONE : View.VISIBLE);
        }

        // Only gender 2 gets the female styling. Every other value, including unknown, falls back
        // to the male styling.
        if (near.getGender() == 2) {
            holder.ll_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_girl_bg);
            holder.iv_gender.setImageResource(R.drawable.dynamic_wumon);
        } else {
            holder.ll_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_boy_bg);
            holder.iv_gender.setImageResource(R.drawable.dynamic_man);
        }
        holder.tv_age.setText(String.valueOf(near.getAge()));

        // Group-chat mode swaps the selection icon in for the call button on every bound row.
        if (MyApplication.getInstance().isInGroupChatMode()) {
            holder.iv_chat.setVisibility(View.VISIBLE);
            holder.tv_call.setVisibility(View.GONE);
        } else {
            holder.iv_chat.setVisibility(View.GONE);
            holder.tv_call.setVisibility(View.VISIBLE);
        }

        // The icon is recomputed on each bind, so recycled rows show their own user's selection
        // state.
        if (isSelected(near.getUid())) {
            holder.iv_chat.setImageDrawable(context.getResources().getDrawable(R.drawable.mass_check));
        } else {
            holder.iv_chat.setImageDrawable(context.getResources().getDrawable(R.drawable.mass_marquee));
        }

        holder.tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A SpeedDatingState of 0 means no speed-dating session is running, so the call
                // starts right away. In that branch the callee is read from mData at the position
                // bound here.
                if(MyApplication.SpeedDatingState == 0){
                    AVChatController.getInstance().startVideoChat(
                            context,
                            String.valueOf(mData.get(position).getUid()),
                            CreateInType.AVCHAT.getValue(),
                            null
                    );
                }else{
                    // Otherwise the session is ended first, and the call starts only from the
                    // success callback.
                    SpeedDatingConstants.endDating(context, new SpeedDatingCallBack() {
                        @Override
                        public void endDatingSuccess() {
                            AVChatController.getInstance().startVideoChat(
                                    context,
                                    String.valueOf(near.getUid()),
                                    CreateInType.AVCHAT.getValue(),
                                    null
                            );
                        }
                    });
                }
            }
        });

        holder.iv_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The icon is updated directly rather than through notify, so only this row
                // redraws. The count is reported after the list changes, so it reflects the new
                // size.
                if (MyApplication.getInstance().isInGroupChatMode()) {
                    if (isSelected(near.getUid())) {
                        holder.iv_chat.setImageDrawable(context.getResources().getDrawable(R.drawable.mass_marquee));
                        removeSelectd(near.getUid());
                        if (groupChatNumCallBack!=null)
                            groupChatNumCallBack.setChatNum(selectedItems.size());
                    } else {
                        // At most 20 users can be selected. A 21st tap shows a toast and leaves
                        // the selection unchanged.
                        if (selectedItems.size() >= 20) {
                            ToastUtils.getInstance().showToast(context, "一次最多可以选20个");
                        } else {
                            holder.iv_chat.setImageDrawable(context.getResources().getDrawable(R.drawable.mass_check));
                            selectedItems.add(near);
                            if (groupChatNumCallBack!=null)
                                groupChatNumCallBack.setChatNum(selectedItems.size());
                        }

                    }
                } else {
                    // Outside group-chat mode, the same icon opens the user's homepage, like
                    // tapping the avatar.
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", mData.get(position).getUid());
                    context.startActivity(intent);
                }
            }
        });

        holder.civ_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", near.getUid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Receives the number of selected users after each add or remove made through the selection
     * icon.
     */
    public interface GroupChatNumCallBack {
        void setChatNum(int i);
    }
}
