/*
 * Backs a nearby-users list of IndexNearbyViewHolder rows, without error rows. addAll appends
 * users that are not yet listed, and onBindViewHolder fills each row from its User. The app-wide
 * group chat mode decides whether a row shows a selection toggle, a live-room badge or a call
 * button. Selections collect in selectedItems up to 20, and each change is reported to the
 * NearByNewFragment passed to the constructor. clear empties rows and selections and leaves group
 * chat mode.
 */
package com.pelvonor.chat.modules.index.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.pelvonor.chat.modules.index.fragment.NearByNewFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.social.holder.IndexNearbyViewHolder;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近用户列表Adapter
 */
public class NearByNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Gets the selection size after each accepted toggle; it is null-checked before use.
     */
    private GroupChatNumCallBack groupChatNumCallBack;
    private Context context;
    private List<User> mData = new ArrayList<User>();
    /**
     * Users chosen in group chat mode, compared by uid; clicks keep it at 20 or fewer.
     */
    public ArrayList<User> selectedItems = new ArrayList<User>();
    private boolean isDistance = false;

    /**
     * The fragment must implement GroupChatNumCallBack for this to compile; it is the only
     * listener wired.
     */
    public NearByNewAdapter(Context context, NearByNewFragment fragment) {
        this.context = context;
        setGroupChatNumCallBack(fragment);
    }

    public void setGroupChatNumCallBack(GroupChatNumCallBack chatNumInterface) {
        groupChatNumCallBack = chatNumInterface;
    }

    /**
     * Also switches the app-wide group chat mode off, so other screens reading MyApplication see
     * the reset.
     */
    public void clear() {
        if (mData != null) {
            selectedItems.clear();
            MyApplication.getInstance().setInGroupChatMode(false);
            mData.clear();
        }
        notifyDataSetChanged();
    }

    public void clearSelect() {
        selectedItems.clear();
    }

    /**
     * Scans by uid, not equals, so a different User instance with the same uid still counts as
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
     * Stops at the first uid match; toggling never adds the same uid twice.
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
     * Skips users already present by equals, including repeats inside the incoming list. Example:
     * 4 rows plus 3 new, 1 known, gives notifyItemRangeInserted(4, 2); nothing is notified when no
     * user is new.
     */
    public void addAll(List<User> list) {
        int old = mData.size();
        for (User user : list) {
            if (!mData.contains(user)) {
                mData.add(user);
            }
        }
        if (old != mData.size()) {
            notifyItemRangeInserted(old, Math.abs(mData.size() - old));
        }
    }

    /**
     * One row per user; there is no placeholder row, so an empty list shows nothing.
     */
    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * All rows share the default type 0, so one layout serves the list.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Always inflates the linear nearby item, whatever viewType is.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IndexNearbyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_index_nearby_linear, parent, false));
    }

    /**
     * Every view state and listener is reset on each bind because recycled holders carry the
     * previous user's settings.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final IndexNearbyViewHolder holder = (IndexNearbyViewHolder) viewHolder;
        final User near = mData.get(position);
        holder.civ_avatar.setImageURI(OtherUtils.getFileUrl(near.getAvatar()));
        holder.tv_nickname.setText(near.getNickname());
        // Joins province and city, each skipped when null. Example: province "B" with city "C"
        // gives "B C"; with both null the line is hidden below.
        String location = new StringBuilder().append(near.getProvince() != null ? near.getProvince() + " " : "").append(near.getCity() != null ? near.getCity() : "").toString();
        holder.tv_location.setText(location);
        if (isDistance) {
            holder.tv_location.setText(near.getDistance_text());
        } else {
            holder.tv_location.setVisibility(location.isEmpty() ? View.GONE : View.VISIBLE);
        }
        String distance_time = near.getLast_online_at_text();
        holder.tv_distance_time.setText(distance_time);
        holder.tv_status.setText(near.getIn_room_text());
        // Only gender 2 uses the girl styling; all other values fall to the boy styling.
        if (near.getGender() == 2) {
            holder.ll_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_girl_bg);
            holder.iv_gender.setImageResource(R.drawable.dynamic_wumon);
        } else {
            holder.ll_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_boy_bg);
            holder.iv_gender.setImageResource(R.drawable.dynamic_man);
        }
        holder.tv_age.setText(String.valueOf(near.getAge()));

        // Group chat mode shows only the selection icon. Otherwise an in_room value other than "0"
        // shows the live badge, else the call button. A null in_room throws here.
        if (MyApplication.getInstance().isInGroupChatMode()) {
            holder.ll_live_status.setVisibility(View.GONE);
            holder.iv_chat.setVisibility(View.VISIBLE);
            holder.tv_call.setVisibility(View.GONE);
        } else {
            if (!near.getIn_room().equals("0")) {
                holder.ll_live_status.setVisibility(View.VISIBLE);
                holder.iv_chat.setVisibility(View.GONE);
                holder.tv_call.setVisibility(View.GONE);
            } else {
                holder.ll_live_status.setVisibility(View.GONE);
                holder.iv_chat.setVisibility(View.GONE);
                holder.tv_call.setVisibility(View.VISIBLE);
            }
        }

        // The icon reflects current selection on each bind, because toggles only change the
        // clicked holder's image.
        if (isSelected(near.getUid())) {
            holder.iv_chat.setImageDrawable(context.getResources().getDrawable(R.drawable.mass_check));
        } else {
            holder.iv_chat.setImageDrawable(context.getResources().getDrawable(R.drawable.mass_marquee));
        }

        // Stores the room covers on RoomController before entering, so the room can use them.
        holder.ll_live_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomController.getInstance().setRoom_cover(near.getRoom_cover());
                RoomController.getInstance().setRoom_enter_cover(near.getRoom_enter_cover());
                // Long.valueOf rejects non-numeric ids with NumberFormatException and drops
                // leading zeros before startVoiceRoom.
                RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(near.getIn_room())));
            }
        });

        // When SpeedDatingState is not 0, the video call waits until endDating reports success.
        holder.tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Reads group chat mode at click time. Inside it, the click toggles selection and reports
        // the new count. Outside it, the click opens HomepageActivity with the "uid" extra.
        holder.iv_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.getInstance().isInGroupChatMode()) {
                    if (isSelected(near.getUid())) {
                        holder.iv_chat.setImageDrawable(context.getResources().getDrawable(R.drawable.mass_marquee));
                        removeSelectd(near.getUid());
                        if (groupChatNumCallBack != null) {
                            groupChatNumCallBack.setChatNum(selectedItems.size());
                        }
                    } else {
                        // A 21st pick is refused with a toast, leaving selectedItems and the count
                        // untouched.
                        if (selectedItems.size() >= 20) {
                            ToastUtils.getInstance().showToast(context, "一次最多可以选20个");
                        } else {
                            holder.iv_chat.setImageDrawable(context.getResources().getDrawable(R.drawable.mass_check));
                            selectedItems.add(near);
                            if (groupChatNumCallBack != null) {
                                groupChatNumCallBack.setChatNum(selectedItems.size());
                            }
                        }
                    }

                } else {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", near.getUid());
                    context.startActivity(intent);
                }
            }
        });
        // The row forwards taps to the selection icon only when it was visible during this bind.
        if (holder.iv_chat.getVisibility() == View.VISIBLE) {
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.iv_chat.performClick();
                }
            });
        }
        // The avatar opens the homepage in every mode.
        holder.civ_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", near.getUid());
                context.startActivity(intent);
            }
        });
    }

    /**
     * The fragment side of the selection count; it receives the size after each change.
     */
    public interface GroupChatNumCallBack {
        void setChatNum(int chatNum);
    }
}
