/*
 * Backs the nearby-users list, where each row shows a user's avatar, name, location, gender, age
 * and online text. Users are appended through addAll, which skips duplicates, and each is bound
 * into an IndexNearbyViewHolder. When the noLocation or noLocationPermission flag is set, the
 * whole list is replaced by one error row. In app-wide group chat mode, rows toggle membership in
 * selectedItems (capped at 20) and report the count through GroupChatNumCallBack. Outside that
 * mode, rows offer live-room entry or a video call. The flag setters do not notify, so their
 * changes appear only after the list rebinds.
 */
package com.pelvonor.chat.modules.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.index.fragment.NearByActiveGirlFragment;
import com.pelvonor.chat.modules.index.fragment.NearByDistanceFragment;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.SettingActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.social.holder.IndexNearbyViewHolder;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近用户列表adapter
 */
public class NearByLinearAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The default view type from RecyclerView.Adapter is 0, so these values never collide with
     * normal user rows.
     */
    private static final int VIEW_TYPE_NO_LOCATION = 2;
    private static final int VIEW_TYPE_NO_LOCATION_PERMISSION = 3;
    /**
     * Receives the new selection size after every accepted toggle; it is null-checked before each
     * call.
     */
    private GroupChatNumCallBack groupChatNumCallBack;
    private Context context;
    /**
     * Kept so the permission-error button can retry location; only a NearByDistanceFragment gets a
     * retry.
     */
    private BaseLazyFragment fragment;
    private List<User> mData = new ArrayList<User>();
    /**
     * Users picked in group chat mode, matched by uid rather than equals; the click handler keeps
     * at most 20 entries.
     */
    public ArrayList<User> selectedItems = new ArrayList<User>();
    /**
     * When true, the location line shows the server's distance text instead of province and city.
     */
    private boolean isDistance = false;
    private boolean noLocationPermission = false;
    /**
     * noLocation is checked before noLocationPermission, so it wins when both are set.
     */
    private boolean noLocation = false;

    /**
     * The fragment is both host and callback, so it must implement GroupChatNumCallBack for this
     * call to compile; the same holds for the second constructor.
     */
    public NearByLinearAdapter(Context context, NearByActiveGirlFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        setGroupChatNumCallBack(fragment);
    }

    public NearByLinearAdapter(Context context, NearByDistanceFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        setGroupChatNumCallBack(fragment);
    }

    public void setGroupChatNumCallBack(GroupChatNumCallBack chatNumInterface) {
        groupChatNumCallBack = chatNumInterface;
    }

    /**
     * Besides emptying the rows, this drops every selection and switches the app-wide group chat
     * mode off, then redraws the whole list.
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
     * Linear scan by uid, which stays short because the click handler limits selections to 20.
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
     * Removes only the first entry with this uid; the click handler adds a user only when
     * unselected, so there is at most one.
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
     * Duplicates are detected with List.contains, i.e. User.equals, checked against rows added
     * earlier in this same call too; only the new tail range is announced. Example: 10 rows plus a
     * list of 5 with 2 already present gives 13 rows and notifyItemRangeInserted(10, 3).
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
     * The Boolean is unboxed, so passing null throws NullPointerException.
     */
    public void setType(Boolean isDistance) {
        this.isDistance = isDistance;
    }

    public void setNoLocationPermission(boolean noLocationPermission) {
        this.noLocationPermission = noLocationPermission;
    }

    public void setNoLocation(boolean noLocation) {
        this.noLocation = noLocation;
    }

    /**
     * Position 0 is probed because the error types ignore position; in either error state exactly
     * one row is shown, even when mData is empty or full.
     */
    @Override
    public int getItemCount() {
        if (getItemViewType(0) == VIEW_TYPE_NO_LOCATION || getItemViewType(0) == VIEW_TYPE_NO_LOCATION_PERMISSION) {
            return 1;
        } else {
            return mData != null ? mData.size() : 0;
        }
    }

    /**
     * Error flags override every position; otherwise the default type 0 is returned.
     */
    @Override
    public int getItemViewType(int position) {
        if (noLocation) {
            return VIEW_TYPE_NO_LOCATION;
        } else if (noLocationPermission) {
            return VIEW_TYPE_NO_LOCATION_PERMISSION;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Both error states share one layout; onBindViewHolder fills in the texts that tell them
     * apart.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_NO_LOCATION || viewType == VIEW_TYPE_NO_LOCATION_PERMISSION) {
            return new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_location_error, parent, false));
        } else {
            return new IndexNearbyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_index_nearby_linear, parent, false));
        }
    }

    /**
     * Binds one of three row kinds; every view property and listener is set on each bind because
     * holders are recycled.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (getItemViewType(position) == VIEW_TYPE_NO_LOCATION) {
            ((EmptyViewHolder) viewHolder).err_title.setText(context.getResources().getString(R.string.location_close_settings));
            ((EmptyViewHolder) viewHolder).err_desc.setText(context.getResources().getString(R.string.location_open_can_see));
            ((EmptyViewHolder) viewHolder).err_btn.setText(context.getResources().getString(R.string.location_open_desc));
            // setCompoundDrawables draws nothing unless bounds are set first, so the chevron is
            // sized to 6 by 10 dp here.
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_jinru_bai);
            drawable.setBounds(0, 0, OtherUtils.dpToPx(6), OtherUtils.dpToPx(10));
            ((EmptyViewHolder) viewHolder).err_btn.setCompoundDrawables(null, null, drawable, null);
            ((EmptyViewHolder) viewHolder).err_btn.setOnClickListener(new View.OnClickListener() {
                // The context is cast to MainActivity, so this click throws ClassCastException
                // under any other host; the settings result comes back with
                // REQUEST_CODE_SHOW_LOCATION.
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).startActivityForResult(new Intent(context, SettingActivity.class), SettingActivity.REQUEST_CODE_SHOW_LOCATION);
                }
            });
        } else if (getItemViewType(position) == VIEW_TYPE_NO_LOCATION_PERMISSION) {
            ((EmptyViewHolder) viewHolder).err_title.setText(context.getResources().getString(R.string.location_no_permission));
            ((EmptyViewHolder) viewHolder).err_desc.setText(context.getResources().getString(R.string.location_open_can_see));
            ((EmptyViewHolder) viewHolder).err_btn.setText(context.getResources().getString(R.string.location_refresh));
            ((EmptyViewHolder) viewHolder).err_btn.setCompoundDrawables(null, null, null, null);
            ((EmptyViewHolder) viewHolder).err_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the distance fragment can re-request location; under
                    // NearByActiveGirlFragment the button does nothing.
                    if (fragment instanceof NearByDistanceFragment) {
                        ((NearByDistanceFragment) fragment).doRequestLoc();
                    }
                }
            });
        } else {
            // Normal user row; position indexes mData directly because no error row is present in
            // this state.
            final IndexNearbyViewHolder holder = (IndexNearbyViewHolder) viewHolder;
            final User near = mData.get(position);
            holder.civ_avatar.setImageURI(OtherUtils.getFileUrl(near.getAvatar()));
            holder.tv_nickname.setText(near.getNickname());
            // Builds "province city", skipping null parts. Example: province "A" with a null city
            // gives "A " with a trailing space; both null give an empty string.
            String location = new StringBuilder().append(near.getProvince() != null ? near.getProvince() + " " : "").append(near.getCity() != null ? near.getCity() : "").toString();
            holder.tv_location.setText(location);
            // In distance mode the text is overwritten and visibility is not touched; otherwise
            // the line hides when the built location is empty.
            if (isDistance) {
                holder.tv_location.setText(near.getDistance_text());
            } else {
                holder.tv_location.setVisibility(location.isEmpty() ? View.GONE : View.VISIBLE);
            }
            String distance_time = near.getLast_online_at_text();
            holder.tv_distance_time.setText(distance_time);
            holder.tv_status.setText(near.getIn_room_text());
            // Gender 2 gets the girl styling; any other value, including 0, gets the boy styling.
            if (near.getGender() == 2) {
                holder.ll_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_girl_bg);
                holder.iv_gender.setImageResource(R.drawable.dynamic_wumon);
            } else {
                holder.ll_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_boy_bg);
                holder.iv_gender.setImageResource(R.drawable.dynamic_man);
            }
            holder.tv_age.setText(String.valueOf(near.getAge()));

            // Exactly one action view shows per row. In group chat mode it is the selection icon.
            // Otherwise it is the live badge when in_room is not "0", else the call button.
            // getIn_room must be non-null here.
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

            // Re-derives the check icon from selectedItems, so a recycled holder never shows
            // another user's state.
            if (isSelected(near.getUid())) {
                holder.iv_chat.setImageDrawable(context.getResources().getDrawable(R.drawable.mass_check));
            } else {
                holder.iv_chat.setImageDrawable(context.getResources().getDrawable(R.drawable.mass_marquee));
            }

            // The room covers are stored on the RoomController singleton before startVoiceRoom so
            // the room can read them. The id passes through Long.valueOf, so a non-numeric value
            // throws NumberFormatException, and "007" becomes "7".
            holder.ll_live_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RoomController.getInstance().setRoom_cover(near.getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(near.getRoom_enter_cover());
                    RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(near.getIn_room())));
                }
            });

            // With SpeedDatingState 0 the call starts at once; otherwise speed dating is ended
            // first and the call starts only in the success callback.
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

            // The mode is read again at click time, not bind time. Inside group chat mode the
            // click toggles selection and updates the icon directly without rebinding. Outside it,
            // the click opens the user's homepage.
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
                            // Cap: with 20 already selected, a 21st tap only shows a toast, and
                            // neither the list nor the count changes.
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
            // Whole-row taps forward to the selection icon only when it was visible at bind time.
            if (holder.iv_chat.getVisibility() == View.VISIBLE) {
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.iv_chat.performClick();
                    }
                });
            }
            // Avatar taps always open the homepage, even in group chat mode.
            holder.civ_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", near.getUid());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Implemented by the hosting fragments to show how many users are selected.
     */
    public interface GroupChatNumCallBack {
        void setChatNum(int chatNum);
    }

    /**
     * Holder for the location error row, with its title, description and action button from
     * layout_location_error.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        private TextView err_title, err_desc, err_btn;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            err_title = (TextView) itemView.findViewById(R.id.err_title);
            err_desc = (TextView) itemView.findViewById(R.id.err_desc);
            err_btn = (TextView) itemView.findViewById(R.id.err_btn);
        }
    }
}
