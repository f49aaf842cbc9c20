/*
 * Shows a full-screen popup over the host activity once a live room has closed, built from the
 * room state, a show flag and a list of recommended live items passed as fragment arguments.
 * onCreateView reads the arguments, and onActivityCreated then calls showFinishDialog, which
 * builds the popup once, fills it from the room state and at most two recommendations, and shows
 * it centred on the activity's decor view. Tapping the follow button calls doFav, which sends a
 * Volley request for the current room id. On success it marks the shared room state as followed,
 * refreshes the room user list through a chain of helpers and closes the popup. onDestroy
 * dismisses the popup and drops the reference.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.EndLiveEntity;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserList;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class FinishFragment extends BaseFragment {

    private View rootView;
    private LayoutInflater layoutInflater;
    private PopupWindow popupWindow = null;
    private RoomStateInfo roomStateInfo;
    /**
     * When this is false, or the argument is absent (getBoolean defaults to false),
     * showFinishDialog returns at once and only the empty layout is shown.
     */
    private boolean showDialog;
    private SimpleDraweeView imageView_avatar;
    private TextView textView_nickname;
    private ImageView iv_vip_level;
    private TextView textView_fav;
    private TextView textView_fav_tips;
    private TextView textView_back_hall_big;
    /**
     * Only the first two entries are ever displayed.
     */
    private ArrayList<EndLiveEntity.LiveItem> liveItems;

    private RelativeLayout linear_recommend;

    private RelativeLayout relative_first;
    private RelativeLayout relative_second;

    private ImageView imageView_avatar_first;
    private ImageView imageView_avatar_second;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 关闭后的视图
        rootView = inflater.inflate(R.layout.chat_room_no_online, container, false);
        // Kept because the popup layout is inflated later, in showFinishDialog, not here.
        this.layoutInflater = inflater;

        // With no arguments, roomStateInfo stays null and showDialog stays false, so no popup
        // appears.
        if (getArguments() != null) {
            roomStateInfo = (RoomStateInfo) getArguments().getSerializable("room_state");
            showDialog = getArguments().getBoolean("showDialog");
            // A missing key yields null, which the recommendation branch of showFinishDialog
            // treats like an empty list.
            liveItems = (ArrayList<EndLiveEntity.LiveItem>) getArguments().getSerializable("liveItems");
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the arguments and the inflater are already in place
        // when the popup is built.
        showFinishDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup is dismissed whether or not the host activity is finishing. The reference is
        // dropped either way.
        if (popupWindow != null){
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    private void doFav() {
        try {
            // getRoomId returns "" when no RoomManager exists, so both checks are needed to skip
            // the request.
            if (getRoomId() == null || getRoomId().isEmpty()) {
                return;
            }

            // For a room id of 123 this gives "&fuid=123", which ApiUtils turns into the follow
            // URL.
            String params = "&fuid=" + getRoomId();
            String url = ApiUtils.getApiUserFavCreate(params);
            JsonObjectRequest objectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The toast and the state update run only when showErrorCode returns false
                        // for this response.
                        if (!MySingleton.showErrorCode(getContext(), response)) {
                            ToastUtils.getInstance().showToast(getContext(), "已关注");
                            // The response can arrive after the activity has started finishing.
                            // The toast is already shown by then, but the shared state and the
                            // popup are left untouched.
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }

                            // This local shadows the field. It updates the RoomManager's copy, not
                            // the one read from the arguments, so the field's is_fav stays false.
                            RoomStateInfo roomStateInfo = getRoomStateInfo();
                            if (roomStateInfo != null) {
                                roomStateInfo.setIs_fav(true);
                                refreshFavInfo(true);
                            }

                            popupWindow.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // 5000 ms initial timeout and up to 3 retries. With the default backoff multiplier,
            // each retry's timeout grows by its own size.
            objectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(objectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFinishDialog() {
        if (roomStateInfo == null || showDialog == false) {
            return;
        }

        // The popup and its views are created only once. Later calls reuse them and refresh only
        // the content and listeners below.
        if (popupWindow == null) {
            // Inflated with a null parent because the view is owned by the PopupWindow, not a view
            // hierarchy.
            View root_view = layoutInflater.inflate(R.layout.chat_room_finish_dialog, null);

            imageView_avatar = (SimpleDraweeView) root_view.findViewById(R.id.imageView_avatar);
            textView_nickname = (TextView) root_view.findViewById(R.id.textView_nickname);
            textView_fav = (TextView) root_view.findViewById(R.id.textView_fav);
            textView_fav_tips = (TextView) root_view.findViewById(R.id.textView_fav_tips);
            textView_back_hall_big = (TextView) root_view.findViewById(R.id.textView_back_hall_big);
            linear_recommend = (RelativeLayout) root_view.findViewById(R.id.linear_recommend);

            relative_first = (RelativeLayout) root_view.findViewById(R.id.relative_first);
            relative_second = (RelativeLayout) root_view.findViewById(R.id.relative_second);

            imageView_avatar_first = (ImageView) root_view.findViewById(R.id.imageView_avatar_first);
            imageView_avatar_second = (ImageView) root_view.findViewById(R.id.imageView_avatar_second);
            iv_vip_level = (ImageView) root_view.findViewById(R.id.iv_vip_level);

            // Both the close button and a tap anywhere on the background dismiss the popup, except
            // while the activity is finishing.
            root_view.findViewById(R.id.imageButton_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity().isFinishing()){
                        return;
                    }
                    popupWindow.dismiss();
                }
            });

            root_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity().isFinishing()){
                        return;
                    }
                    popupWindow.dismiss();
                }
            });

            // Full width and height, so the background area covers the whole screen and catches
            // outside taps.
            popupWindow = new PopupWindow(root_view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        // A followed room hides the follow button and its tip and shows only the large back
        // button. An unfollowed room shows the reverse.
        if (roomStateInfo.is_fav()) {
            textView_fav.setVisibility(View.GONE);
            textView_fav_tips.setVisibility(View.GONE);
            textView_back_hall_big.setVisibility(View.VISIBLE);
        } else {
            textView_fav.setVisibility(View.VISIBLE);
            textView_fav_tips.setVisibility(View.VISIBLE);
            textView_back_hall_big.setVisibility(View.GONE);
        }

        // Zero items hide the whole section. One item shows only the first slot. Two or more show
        // both slots and ignore the rest.
        if (null != liveItems && liveItems.size() > 0) {
            linear_recommend.setVisibility(View.VISIBLE);
            relative_first.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(getContext(),liveItems.get(0).getRoom_cover(),imageView_avatar_first);
            if (liveItems.size() > 1) {
                relative_second.setVisibility(View.VISIBLE);
                OtherUtils.displayImage(getContext(),liveItems.get(1).getRoom_cover(),imageView_avatar_second);
            } else {
                relative_second.setVisibility(View.GONE);
            }
        } else {
            linear_recommend.setVisibility(View.GONE);
        }

        // The listeners are set again on every call and replace the earlier ones.
        textView_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFav();
            }
        });

        textView_back_hall_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity().isFinishing()){
                    return;
                }
                popupWindow.dismiss();
            }
        });
        imageView_avatar.setImageURI(OtherUtils.getFileUrl(roomStateInfo.getAvatar()));
        textView_nickname.setText(roomStateInfo.getNickname());
        // A VIP level of "0" hides the badge. Missing VIP data or a missing level leaves the
        // badge's visibility unchanged.
        if (null != roomStateInfo.getVip_data() && null != roomStateInfo.getVip_data().getLevel()) {
            if (!"0".equalsIgnoreCase(roomStateInfo.getVip_data().getLevel())) {
                iv_vip_level.setImageResource(ImageRes.getVipLevel(roomStateInfo.getVip_data().getLevel()));
                iv_vip_level.setVisibility(View.VISIBLE);
            } else {
                iv_vip_level.setVisibility(View.GONE);
            }
        }
        if (getActivity().isFinishing()){
            return;
        }
        // Centred on the decor view with zero offsets. Because the popup is full-screen, this
        // simply covers the window.
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Returns "" rather than null when there is no RoomManager. The manager's own getRoomId may
     * still return null, which doFav checks.
     */
    private String getRoomId() {
        String roomId = "";
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomId = roomManager.getRoomId();
        }
        return roomId;
    }

    /**
     * Returns null when there is no RoomManager, and doFav then skips updating the follow state.
     */
    private RoomStateInfo getRoomStateInfo() {
        RoomStateInfo roomStateInfo = null;
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            roomStateInfo = roomManager.getRoomStateInfo();
        }
        return roomStateInfo;
    }

    /**
     * Walks from the RoomController singleton down to the room user list and stops silently at the
     * first null link, so follow state is refreshed only when a live room screen is fully set up.
     */
    private void refreshFavInfo(boolean isFav) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper == null) {
            return;
        }

        LiveRoomPresenter liveRoomPresenter = baseRoomHelper.getLiveRoomPresenter();
        if (liveRoomPresenter == null) {
            return;
        }

        WidgetsHelper widgetsHelper = liveRoomPresenter.getWidgetsHelper();
        if (widgetsHelper == null) {
            return;
        }

        RoomUserList roomUserList = widgetsHelper.getRoomUserList();
        if (roomUserList == null) {
            return;
        }

        roomUserList.refreshFavInfo(isFav);
    }
}
