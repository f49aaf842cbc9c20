/*
 * Feeds a RecyclerView of nearby users, or a single error row when location is off or location
 * permission is missing. The owning fragment sets the flags, the display type and the data through
 * the setters and addAll, and getItemCount and getItemViewType read those flags on every layout
 * pass. Each user row is bound either as a large card or as a compact row, and the compact row's
 * buttons depend on the application-wide group-chat mode. In that mode, tapping rows fills
 * selectedItems with up to 20 users, and each change is reported through GroupChatNumCallBack to
 * the fragment registered in the constructor.
 */
package com.pelvonor.chat.modules.social.adapter;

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
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.model.NearConfig;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.live.IndexNearByFragment;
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
 * The no-location button casts context to MainActivity, so the adapter must be built with that
 * activity as its context whenever that error row can appear.
 */
public class IndexNearbyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values differ from the 0 returned by the default getItemViewType, which lets
     * onCreateViewHolder tell error rows apart from user rows.
     */
    private static final int VIEW_TYPE_NO_LOCATION = 2;
    private static final int VIEW_TYPE_NO_LOCATION_PERMISSION = 3;

    /**
     * Users in display order; addAll only appends to it and skips entries already present
     * according to User.equals.
     */
    private List<User> mData = new ArrayList<>();
    /**
     * Users picked in group-chat mode; isSelected and removeSelectd match them by uid, not by
     * object identity.
     */
    public ArrayList<User> selectedItems = new ArrayList<>();
    private Context context;
    private IndexNearByFragment fragment;

    private GroupChatNumCallBack groupChatNumCallBack;

    /**
     * "distance" shows each user's distance text, and any other value shows province and city
     * instead.
     */
    private String type = "distance";

    /**
     * When both flags are set, noLocation takes precedence in getItemViewType.
     */
    private boolean noLocationPermission = false;
    private boolean noLocation = false;

    public void setGroupChatNumCallBack(GroupChatNumCallBack chatNumInterface) {
        groupChatNumCallBack = chatNumInterface;
    }

    private NearConfig nearConfig;

    /**
     * Passing the fragment as the callback requires IndexNearByFragment to implement
     * GroupChatNumCallBack, so selection counts reach it with no further setup.
     */
    public IndexNearbyAdapter(Context context, IndexNearByFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        setGroupChatNumCallBack(fragment);
    }

    public void setNearConfig(NearConfig nearConfig) {
        this.nearConfig = nearConfig;
    }

    /**
     * Also switches off group-chat mode for the whole application, so the next bind shows call or
     * live buttons instead of selection boxes.
     */
    public void clear() {
        if (mData != null) {
            selectedItems.clear();
            MyApplication.getInstance().setInGroupChatMode(false);
            mData.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Neither notifies the list nor changes the mode, so visible selection images keep their old
     * state until their rows are rebound.
     */
    public void clearSelect() {
        selectedItems.clear();
    }

    /**
     * Linear scan by uid over the selected users, which the click handler caps at 20.
     */
    public boolean isSelected(int uid) {

        boolean isSelected = false;

        for (int i = 0; i < selectedItems.size(); i++)
            if (selectedItems.get(i).getUid() == uid) {
                isSelected = true;
                break;
            }

        return isSelected;
    }

    /**
     * Removes only the first matching uid; the break stops the loop right after the removal so no
     * shifted index is visited.
     */
    public void removeSelectd(int uid) {
        for (int i = 0; i < selectedItems.size(); i++)
            if (selectedItems.get(i).getUid() == uid) {
                selectedItems.remove(i);
                break;
            }
    }

    /**
     * Appends only new users and announces just the appended range. Example: 10 rows already shown
     * and a list of 5 where 2 are present gives old = 10, size 13, so notifyItemRangeInserted(10,
     * 3). A user repeated inside the list is added once, because the second copy is already
     * contained.
     */
    public void addAll(List<User> list) {
        final int old = mData.size();
        for (User user : list) {
            if (!mData.contains(user)) {
                mData.add(user);
            }
        }
        // When nothing was added, no notification is sent.
        if (old != mData.size()) notifyItemRangeInserted(old, Math.abs(mData.size() - old));
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * These setters do not notify the list; the caller must refresh it for the error row to appear
     * or disappear.
     */
    public void setNoLocationPermission(boolean noLocationPermission) {
        this.noLocationPermission = noLocationPermission;
    }

    public void setNoLocation(boolean noLocation) {
        this.noLocation = noLocation;
    }

    @Override
    public int getItemViewType(int position) {
        if (noLocation)
            return VIEW_TYPE_NO_LOCATION;
        else {
            if (noLocationPermission)
                return VIEW_TYPE_NO_LOCATION_PERMISSION;
            else
                return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both error states share one layout, and onBindViewHolder fills in texts and actions that
        // depend on which one it is.
        if (viewType == VIEW_TYPE_NO_LOCATION || viewType == VIEW_TYPE_NO_LOCATION_PERMISSION) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_location_error, parent, false);
            return new EmptyViewHolder(view);
        } else {
            View v_data = LayoutInflater.from(context).inflate(R.layout.item_index_nearby, parent, false);
            return new IndexNearbyViewHolder(v_data);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Location disabled: the button carries a right-hand arrow sized 6 by 10 dp and opens
        // SettingActivity for a result, so MainActivity receives REQUEST_CODE_SHOW_LOCATION when
        // the user comes back.
        if (getItemViewType(position) == VIEW_TYPE_NO_LOCATION) {
            ((EmptyViewHolder) viewHolder).err_title.setText(context.getResources().getString(R.string.location_close_settings));
            ((EmptyViewHolder) viewHolder).err_desc.setText(context.getResources().getString(R.string.location_open_can_see));
            ((EmptyViewHolder) viewHolder).err_btn.setText(context.getResources().getString(R.string.location_open_desc));
            // The bounds must be set explicitly because setCompoundDrawables uses the drawable's
            // bounds as given.
            Drawable right = context.getResources().getDrawable(R.drawable.icon_jinru_bai);
            right.setBounds(0, 0, OtherUtils.dpToPx(6), OtherUtils.dpToPx(10));
            ((EmptyViewHolder) viewHolder).err_btn.setCompoundDrawables(null, null, right, null);
            ((EmptyViewHolder) viewHolder).err_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
                public void onClick(View view) {
                    fragment.doRequestLoc();
                }
            });
        } else {
            IndexNearbyViewHolder holder = (IndexNearbyViewHolder) viewHolder;

            // Rows map one to one onto mData indexes, because error rows never reach this branch.
            final User near = mData.get(position);

            // The large card is used only when the stored gender of the current user is 1 and the
            // fragment's nearbyType is "hot". Every other case falls through to the compact row.
            if (PreferenceManager.getInstance().getUserGender() == 1 && fragment.nearbyType.equals("hot")) {

                holder.big_layout.setVisibility(View.VISIBLE);
                holder.small_layout.setVisibility(View.GONE);

                holder.iv_item_nearby_avatar.setImageURI(OtherUtils.getFileUrl(near.getAvatar()));
                holder.tv_item_nearby_nick.setText(near.getNickname());
                holder.tv_item_nearby_sign.setText(near.getSign());

                // Province and city are joined with a space. For example, province "A" with a null
                // city gives "A ", and both null gives "", which hides the label in the
                // non-distance branch.
                String location = (near.getProvince() != null ? near.getProvince() + " " : "") + (near.getCity() != null ? near.getCity() : "");

                if (type.equals("distance")) {
                    // The distance label is hidden when the text is null or empty, and null is
                    // shown as "" so no literal "null" appears.
                    holder.tv_item_nearby_locate.setVisibility(near.getDistance_text() == null || near.getDistance_text().isEmpty() ? View.GONE : View.VISIBLE);
                    holder.tv_item_nearby_locate.setText((near.getDistance_text() != null ? near.getDistance_text() : ""));
                } else {
                    holder.tv_item_nearby_locate.setVisibility(location.isEmpty() ? View.GONE : View.VISIBLE);
                    holder.tv_item_nearby_locate.setText(location.isEmpty() ? "" : location);
                }

                // Any in_room value other than "0" is treated as a room id, and the status label
                // then becomes a link into that voice room.
                if (!near.getIn_room().equals("0")) {
                    Drawable right = context.getResources().getDrawable(R.drawable.nearby_arrow);
                    right.setBounds(0, 0, OtherUtils.dpToPx(4), OtherUtils.dpToPx(6));
                    Drawable left = context.getResources().getDrawable(R.drawable.fujin_zbz);
                    // The left dot and the right arrow get their own bounds, 4 by 4 dp and 4 by 6
                    // dp, because setCompoundDrawables draws nothing without them.
                    left.setBounds(0, 0, OtherUtils.dpToPx(4), OtherUtils.dpToPx(4));
                    holder.tv_item_nearby_status.setCompoundDrawables(left, null, right, null);
                    holder.tv_item_nearby_status.setText(near.getIn_room_text());
                    holder.tv_item_nearby_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RoomController.getInstance().setRoom_cover(near.getRoom_cover());
                            RoomController.getInstance().setRoom_enter_cover(near.getRoom_enter_cover());
                            // Parsing through Long normalises the id, so "007" becomes "7", and a
                            // non-numeric value throws NumberFormatException when the label is
                            // tapped.
                            RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(near.getIn_room())));
                        }
                    });
                } else {
                    // Icons left over from a reused holder that showed a room are removed before
                    // the fixed call label is set.
                    holder.tv_item_nearby_status.setCompoundDrawables(null, null, null, null);
                    holder.tv_item_nearby_status.setText("视频呼叫");
                    holder.tv_item_nearby_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With no speed-dating session (state 0) the video call starts at
                            // once. Otherwise the session is ended first, and the call starts only
                            // in endDatingSuccess.
                            if (MyApplication.SpeedDatingState == 0)
                                AVChatController.getInstance().startVideoChat(context, String.valueOf(near.getUid()), CreateInType.AVCHAT.getValue(), null);
                            else
                                SpeedDatingConstants.endDating(context, new SpeedDatingCallBack() {
                                    @Override
                                    public void endDatingSuccess() {
                                        AVChatController.getInstance().startVideoChat(context, String.valueOf(near.getUid()), CreateInType.AVCHAT.getValue(), null);
                                    }
                                });
                        }
                    });
                }
                // The online indicator shows only for the exact string "1"; calling equals on the
                // literal also covers a null value.
                holder.ll_item_nearby.setVisibility("1".equals(near.getIs_online()) ? View.VISIBLE : View.GONE);

                // Gender 2 gets the girl style, and every other value, including 0, gets the boy
                // style.
                if (near.getGender() == 2) {
                    holder.ll_gender_box_big.setBackgroundResource(R.drawable.dynamic_gender_box_girl_bg);
                    holder.iv_gender_big.setImageResource(R.drawable.dynamic_wumon);
                } else {
                    holder.ll_gender_box_big.setBackgroundResource(R.drawable.dynamic_gender_box_boy_bg);
                    holder.iv_gender_big.setImageResource(R.drawable.dynamic_man);
                }

                holder.tv_age_big.setText(String.valueOf(near.getAge()));

                holder.iv_item_nearby_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, HomepageActivity.class);
                        intent.putExtra("uid", near.getUid());
                        context.startActivity(intent);
                    }
                });

                // The divider views may be missing from the inflated layout, and this return is
                // the last step of the branch, so skipping it affects nothing else.
                if (holder.leftLine == null || holder.rightLine == null) return;
                // Even positions show the right divider and odd ones the left: position 0 shows
                // rightLine, and position 1 shows leftLine.
                holder.leftLine.setVisibility(position % 2 == 0 ? View.GONE : View.VISIBLE);
                holder.rightLine.setVisibility(position % 2 == 0 ? View.VISIBLE : View.GONE);

            } else {

                holder.big_layout.setVisibility(View.GONE);
                holder.small_layout.setVisibility(View.VISIBLE);

                holder.civ_avatar.setImageURI(OtherUtils.getFileUrl(near.getAvatar()));
                holder.tv_nickname.setText(near.getNickname());

                // In distance mode, the location text set first is overwritten by the distance
                // text, which stays visible even when it is null or empty.
                String location = (near.getProvince() != null ? near.getProvince() + " " : "") + (near.getCity() != null ? near.getCity() : "");
                holder.tv_location.setText(location);
                if (type.equals("distance")) {
                    holder.tv_location.setText(near.getDistance_text());
                    holder.tv_location.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_location.setVisibility(location.isEmpty() ? View.GONE : View.VISIBLE);
                }

                // The last-online text is shown as received, with no null or empty handling.
                String distance_time = near.getLast_online_at_text();
                holder.tv_distance_time.setText(distance_time);

                holder.tv_status.setText(near.getIn_room_text());

                if (near.getGender() == 2) {
                    holder.ll_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_girl_bg);
                    holder.iv_gender.setImageResource(R.drawable.dynamic_wumon);
                } else {
                    holder.ll_gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_boy_bg);
                    holder.iv_gender.setImageResource(R.drawable.dynamic_man);
                }

                holder.tv_age.setText(String.valueOf(near.getAge()));

                // Group-chat mode wins over room status. A user in a room shows the selection box
                // while the mode is on, and the live badge only when it is off.
                if (MyApplication.getInstance().isInGroupChatMode()) {
                    holder.ll_live_status.setVisibility(View.GONE);
                    holder.iv_chat.setVisibility(View.VISIBLE);
                    holder.tv_call.setVisibility(View.GONE);
                } else if (!near.getIn_room().equals("0")) {
                    holder.ll_live_status.setVisibility(View.VISIBLE);
                    holder.iv_chat.setVisibility(View.GONE);
                    holder.tv_call.setVisibility(View.GONE);
                } else {
                    holder.ll_live_status.setVisibility(View.GONE);
                    holder.iv_chat.setVisibility(View.GONE);
                    holder.tv_call.setVisibility(View.VISIBLE);
                }

                // Restores the selection image on every bind, because reused holders keep the
                // image of the user they showed before.
                if (isSelected(near.getUid()))
                    holder.iv_chat.setImageDrawable(context.getResources().getDrawable(R.drawable.mass_check));
                else
                    holder.iv_chat.setImageDrawable(context.getResources().getDrawable(R.drawable.mass_marquee));

                // This listener is attached even when the badge is hidden; tapping it parses
                // in_room as a room id just like the large card.
                holder.ll_live_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RoomController.getInstance().setRoom_cover(near.getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(near.getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(context, String.valueOf(Long.valueOf(near.getIn_room())));
                    }
                });

                holder.tv_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MyApplication.SpeedDatingState == 0)
                            AVChatController.getInstance().startVideoChat(context, String.valueOf(near.getUid()), CreateInType.AVCHAT.getValue(), null);
                        else {
                            SpeedDatingConstants.endDating(context, new SpeedDatingCallBack() {
                                @Override
                                public void endDatingSuccess() {
                                    AVChatController.getInstance().startVideoChat(context, String.valueOf(near.getUid()), CreateInType.AVCHAT.getValue(), null);
                                }
                            });
                        }
                    }
                });

                // The action depends on the mode at tap time, not at bind time, so a row bound
                // before the mode changed still behaves correctly.
                holder.iv_chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Toggles selection. With 20 users already picked, a new pick only shows a
                        // toast and leaves both the list and the image unchanged. Every successful
                        // change reports the new size to the callback.
                        if (MyApplication.getInstance().isInGroupChatMode()) {

                            if (isSelected(near.getUid())) {
                                holder.iv_chat.setImageDrawable(context.getResources().getDrawable(R.drawable.mass_marquee));
                                removeSelectd(near.getUid());
                                if (groupChatNumCallBack != null)
                                    groupChatNumCallBack.setChatNum(selectedItems.size());
                            } else {
                                if (selectedItems.size() >= 20) {
                                    ToastUtils.getInstance().showToast(context, "一次最多可以选20个");
                                } else {
                                    holder.iv_chat.setImageDrawable(context.getResources().getDrawable(R.drawable.mass_check));
                                    selectedItems.add(near);
                                    if (groupChatNumCallBack != null)
                                        groupChatNumCallBack.setChatNum(selectedItems.size());
                                }
                            }
                        } else {
                            Intent intent = new Intent(context, HomepageActivity.class);
                            // Reads the user through the position captured at bind time, while the
                            // other handlers use the captured near object.
                            intent.putExtra("uid", mData.get(position).getUid());
                            context.startActivity(intent);
                        }
                    }
                });

                // The root row forwards taps to the selection box only when that box was visible
                // at bind time, which happens only in group-chat mode.
                if (holder.iv_chat.getVisibility() == View.VISIBLE)
                    holder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            holder.iv_chat.performClick();
                        }
                    });

                holder.civ_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, HomepageActivity.class);
                        intent.putExtra("uid", near.getUid());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Error states report exactly one row whatever mData holds, and checking position 0 is
        // enough because the flags do not depend on position.
        if (getItemViewType(0) == VIEW_TYPE_NO_LOCATION || getItemViewType(0) == VIEW_TYPE_NO_LOCATION_PERMISSION)
            return 1;
        else
            return mData != null ? mData.size() : 0;
    }

    /**
     * Holds the three text views of the shared error layout, which both error states fill
     * differently in onBindViewHolder.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        private TextView err_title;
        private TextView err_desc;
        private TextView err_btn;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            err_title = (TextView) itemView.findViewById(R.id.err_title);
            err_desc = (TextView) itemView.findViewById(R.id.err_desc);
            err_btn = (TextView) itemView.findViewById(R.id.err_btn);
        }
    }

    /**
     * Called with the new number of selected users after each successful add or remove in
     * group-chat mode.
     */
    public interface GroupChatNumCallBack {
        void setChatNum(int chatNum);
    }
}
