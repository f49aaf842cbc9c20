/*
 * Drives the eight-seat microphone strip of a live room: it binds eight seat views once, then
 * redraws them from each TalkUserList passed to updateMicList. The previous seat list is kept in
 * seatDataList, so the next update can skip unchanged avatars and levels, and seat clicks, menus
 * and video toggles look seats up there. Tapping a seat fetches that user's permissions over
 * Volley and builds a PopMenuView whose entries start kick, mute, admin, gift, profile, mic-off or
 * video actions. Playback state lives in the RoomManager and BaseRoomHelper reached through
 * RoomController, and the seat video icons mirror which stream is playing and whether the own
 * published video is shown. Most handlers act only after updateMicList has stored a list of
 * exactly eight entries.
 */
package com.pelvonor.chat.modules.chatroom.module;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.Room_User_Info;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomOnlineDialog;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles clicks on the eight seat views and on the fold and mic toggles; the seat video icons get
 * their own anonymous listeners in the constructor.
 */
public class RoomMicList implements View.OnClickListener {
    /**
     * A stream's sound level must be strictly above this for its seat animation to run, so a
     * reading of exactly 5 counts as silent.
     */
    private static final float SOUND_LEVEL = 5f;

    private LiveRoomPresenter liveRoomPresenter;
    private Activity activity;

    private LinearLayout linear_mic;
    /**
     * Seat list from the last updateMicList call, used as the baseline for diffing, for menus and
     * for video toggles; code that reads it does nothing unless it holds exactly eight entries.
     */
    private List<TalkUserList.SeatData> seatDataList;
    /**
     * Shown in place of each other: iv_fold while linear_mic is expanded, iv_mic while it is
     * collapsed, and both hidden when no seat is taken.
     */
    private TextView iv_fold, iv_mic;
    private View seat1, seat2, seat3, seat4, seat5, seat6, seat7, seat8;

    /**
     * Looks up every view once and registers the listeners; the presenter must already have its
     * activity, because that activity is stored for dialogs, toasts, intents and animations.
     */
    public RoomMicList(LiveRoomPresenter liveRoomPresenter, View root) {
        this.liveRoomPresenter = liveRoomPresenter;
        this.activity = liveRoomPresenter.getActivity();

        linear_mic = (LinearLayout) root.findViewById(R.id.linear_mic);

        seat1 = root.findViewById(R.id.seat_1);
        seat2 = root.findViewById(R.id.seat_2);
        seat3 = root.findViewById(R.id.seat_3);
        seat4 = root.findViewById(R.id.seat_4);
        seat5 = root.findViewById(R.id.seat_5);
        seat6 = root.findViewById(R.id.seat_6);
        seat7 = root.findViewById(R.id.seat_7);
        seat8 = root.findViewById(R.id.seat_8);
        seat1.setOnClickListener(this);
        seat2.setOnClickListener(this);
        seat3.setOnClickListener(this);
        seat4.setOnClickListener(this);
        seat5.setOnClickListener(this);
        seat6.setOnClickListener(this);
        seat7.setOnClickListener(this);
        seat8.setOnClickListener(this);
        // The loop starts at 0, which getSeatView resolves to seat1; the pass for 1 then replaces
        // that listener, so each video icon ends up calling clickVideoIcon with its own seat
        // number 1 to 8.
        for (int i = 0; i <= 8; i++) {
            int finalI = i;
            getVideo(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickVideoIcon(finalI);
                }
            });
        }

        iv_fold = (TextView) root.findViewById(R.id.imageView_fold);
        iv_mic = (TextView) root.findViewById(R.id.imageView_mic);
        iv_fold.setOnClickListener(this);
        iv_mic.setOnClickListener(this);

    }

    /**
     * Maps seat numbers 1 to 8 onto the bound views; any other number, including 0, falls back to
     * seat1, so this never returns null once the constructor has run.
     */
    private View getSeatView(int current_seat) {
        View result = seat1;
        switch (current_seat) {
            case 1:
                result = seat1;
                break;
            case 2:
                result = seat2;
                break;
            case 3:
                result = seat3;
                break;
            case 4:
                result = seat4;
                break;
            case 5:
                result = seat5;
                break;
            case 6:
                result = seat6;
                break;
            case 7:
                result = seat7;
                break;
            case 8:
                result = seat8;
                break;
        }
        return result;
    }

    /**
     * This and the next three lookups search the seat's children on every call instead of caching
     * them, so they always return the child inside whichever view getSeatView resolves.
     */
    private SimpleDraweeView getAvatar(int current_seat) {
        return (SimpleDraweeView) getSeatView(current_seat).findViewById(R.id.sdv_avatar);
    }

    private ImageView getSeatStateAnimImg(int current_seat) {
        return (ImageView) getSeatView(current_seat).findViewById(R.id.iv_anim);
    }

    private ImageView getShouHuLevel(int current_seat) {
        return (ImageView) getSeatView(current_seat).findViewById(R.id.iv_shouhu);
    }

    private ImageView getVideo(int current_seat) {
        return (ImageView) getSeatView(current_seat).findViewById(R.id.iv_video);
    }

    /**
     * Resets the baseline to an empty list: the next updateMicList redraws every taken seat from
     * scratch, and click, menu and video handlers do nothing until then.
     */
    public void clearTalkUserList() {
        seatDataList = new ArrayList<>();
    }

    /**
     * Redraws every seat in the incoming list, then stops the played video if its stream left the
     * seats, updates the toggles and restores the big view when nothing is played or published.
     */
    public void updateMicList(TalkUserList talkUserList) {
        boolean hasMic = false;
        // Read before the loop, so the check below compares against the stream that was playing
        // before this update.
        String currentPlayingVideoStreamID = getCurrentPlayingVideoStreamID();
        boolean isClosePlayCurrentVideoStreamID = false;
        List<TalkUserList.SeatData> tempSeatDataList = talkUserList.getSeat_list_data();
        for (TalkUserList.SeatData seatData : tempSeatDataList) {
            int current_seat = seatData.getSeat();
            // A seat counts as taken only with a non-zero uid and a user object; anything else is
            // hidden and its animation stopped.
            if (seatData.getUid() != 0 && seatData.getUser() != null) {
                hasDataSeat(current_seat, seatData);
                hasMic = true;
            } else {
                noDataSeat(current_seat);
            }
            // Set when any seat still carries the playing stream id; empty ids never match, so an
            // empty playing id leaves it false.
            if (isEqualsStreamId(currentPlayingVideoStreamID, seatData.getStream_id())) {
                isClosePlayCurrentVideoStreamID = true;
            }
        }
        // Replaced only after the loop, because hasDataSeat diffs each seat against the previous
        // list; assigning earlier would make every occupant look unchanged.
        this.seatDataList = tempSeatDataList;
        // Example: stream A was playing and no seat in the new list carries A, so the flag stays
        // false and playback of A is stopped and the playing id cleared.
        if (!TextUtils.isEmpty(currentPlayingVideoStreamID) && !isClosePlayCurrentVideoStreamID) {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (null != roomManager) {
                roomManager.stopPlay(currentPlayingVideoStreamID);
                roomManager.setCurrentPlayingVideoStreamID(null);
                // When the own video is being published it moves into the small view, and the
                // icons of all eight seats are recomputed now that no stream is being played.
                if (roomManager.isPublishingVideo()) {
                    roomManager.showSmallViewPublish();
                    roomManager.setShowPublishingVideo(true);
                    if (null != seatDataList && seatDataList.size() == 8) {
                        for (TalkUserList.SeatData data : seatDataList) {
                            setVideoIcon(data);
                        }
                    }
                }
            }
        }

        // Picks the toggle that matches the strip's current expanded or collapsed state; the strip
        // itself is not shown or hidden here.
        if (hasMic) {
            if (linear_mic.getVisibility() == View.VISIBLE) {
                iv_fold.setVisibility(View.VISIBLE);
            } else {
                iv_mic.setVisibility(View.VISIBLE);
            }
        } else {
            iv_fold.setVisibility(View.GONE);
            iv_mic.setVisibility(View.GONE);
        }
        // Fetched again because the block above may have cleared the playing id; with no video
        // played and none published the big view is restored.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            if (TextUtils.isEmpty(getCurrentPlayingVideoStreamID()) && !roomManager.isPublishingVideo()) {
                roomManager.showBigView();
            }
        }
    }

    /**
     * Draws one taken seat; with an eight-entry baseline it redraws only what changed, and if no
     * baseline entry has the same seat number nothing is drawn.
     */
    private void hasDataSeat(int current_seat, TalkUserList.SeatData seatData) {
        if (null != seatDataList && seatDataList.size() == 8) {
            for (TalkUserList.SeatData data : seatDataList) {
                if (current_seat == data.getSeat()) {
                    // A different occupant: the running sound animation belonged to the previous
                    // user, so it is stopped before avatar, level image and video icon are set
                    // afresh.
                    if (seatData.getUid() != data.getUid()) {
                        closeAnimation(current_seat);
                        TalkUserList.SeatData.User user = seatData.getUser();
                        getAvatar(current_seat).setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
                        getAvatar(current_seat).setVisibility(View.VISIBLE);
                        getShouHuLevel(current_seat).setImageResource(ImageRes.getVoiceWardLevel(user.getWard_data().getLevel()));
                        getShouHuLevel(current_seat).setVisibility(View.VISIBLE);
                        setVideoIcon(seatData);
                        getSeatView(current_seat).setVisibility(View.VISIBLE);
                    } else {
                        // Same occupant: the avatar URI and level image are set only when their
                        // values differ, which avoids reloading an unchanged avatar; visibility
                        // and the video icon are still refreshed on every update.
                        TalkUserList.SeatData.User user = seatData.getUser();
                        TalkUserList.SeatData.User oldUser = data.getUser();
                        if (!TextUtils.equals(user.getAvatar(), oldUser.getAvatar())) {
                            getAvatar(current_seat).setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
                        }
                        getAvatar(current_seat).setVisibility(View.VISIBLE);
                        if (!TextUtils.equals(user.getWard_data().getLevel(), oldUser.getWard_data().getLevel())) {
                            getShouHuLevel(current_seat).setImageResource(ImageRes.getVoiceWardLevel(user.getWard_data().getLevel()));
                        }
                        getShouHuLevel(current_seat).setVisibility(View.VISIBLE);
                        setVideoIcon(seatData);
                        getSeatView(current_seat).setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        } else {
            // Without a usable baseline, for instance after clearTalkUserList or on the first
            // update, the seat is drawn in full.
            TalkUserList.SeatData.User user = seatData.getUser();
            getAvatar(current_seat).setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
            getAvatar(current_seat).setVisibility(View.VISIBLE);
            getShouHuLevel(current_seat).setImageResource(ImageRes.getVoiceWardLevel(user.getWard_data().getLevel()));
            getShouHuLevel(current_seat).setVisibility(View.VISIBLE);
            setVideoIcon(seatData);
            getSeatView(current_seat).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops any animation before hiding, so a seat that is later reused does not show a leftover
     * running animation.
     */
    private void noDataSeat(int current_seat) {
        closeAnimation(current_seat);
        getSeatView(current_seat).setVisibility(View.GONE);
    }

    /**
     * Shows or hides the speaking animation for one stream; it does nothing unless the stored list
     * has eight entries and one of them carries this stream id.
     */
    public void updateAnimation(TalkUserList.SeatData seatData, boolean isMe) {
        String stream_id = seatData.getStream_id();
        int current_seat = seatData.getSeat();
        if (null != seatDataList && seatDataList.size() == 8) {

            for (TalkUserList.SeatData data : seatDataList) {
                // The stream id picks the entry, but the seat that is redrawn comes from the
                // argument's own seat number.
                if (TextUtils.equals(stream_id, data.getStream_id())) {
                    float SoundLevel;
                    // For the local user the capture level is used and forced to 0 while the mic
                    // is off, so a muted speaker never animates.
                    if (isMe) {
                        SoundLevel = RoomController.getInstance().getRoomManager().getCaptureSoundLevel();
                        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
                            SoundLevel = 0;
                        }
                    } else {
                        SoundLevel = RoomController.getInstance().getRoomManager().getSoundLevelOfStream(stream_id);
                    }
                    // Example: a level of 7.5 shows and starts the animation, while 5.0 or 3
                    // closes it.
                    if (SoundLevel > SOUND_LEVEL) {

                        ImageView seatStateAnimImg = getSeatStateAnimImg(current_seat);
                        seatStateAnimImg.setVisibility(View.VISIBLE);
                        // Loads and starts the animation only when none is attached, so frequent
                        // level callbacks keep one running animation instead of restarting it each
                        // time.
                        if (seatStateAnimImg.getAnimation() == null) {
                            Animation mAnimation = AnimationUtils.loadAnimation(activity, R.anim.audio_used_anim);
                            seatStateAnimImg.setAnimation(mAnimation);
                            mAnimation.start();
                        }
                    } else {
                        closeAnimation(current_seat);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Hides the animation image and detaches its animation; cancelling before detaching makes the
     * next updateAnimation load a fresh one.
     */
    private void closeAnimation(int current_seat) {
        ImageView seatImageView = getSeatStateAnimImg(current_seat);
        seatImageView.setVisibility(View.GONE);
        if (seatImageView.getAnimation() != null) {
            seatImageView.getAnimation().cancel();
            seatImageView.setAnimation(null);
        }
    }

    /**
     * Stops every seat's animation at once; seats that are hidden or have no animation attached
     * are skipped.
     */
    public void clearAnimation() {
        for (int i = 1; i <= 8; i++) {
            if ((getSeatStateAnimImg(i) != null) && (getSeatStateAnimImg(i).getVisibility() == View.VISIBLE) && (getSeatStateAnimImg(i).getAnimation() != null)) {
                getSeatStateAnimImg(i).setVisibility(View.GONE);
                getSeatStateAnimImg(i).getAnimation().cancel();
                getSeatStateAnimImg(i).setAnimation(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The fold and mic toggles switch the strip; a seat click opens the menu for that seat
        // number.
        switch (v.getId()) {
            case R.id.imageView_fold:
                fold();
                break;
            case R.id.imageView_mic:
                iv_mic.setVisibility(View.GONE);
                iv_fold.setVisibility(View.VISIBLE);
                linear_mic.setVisibility(View.VISIBLE);
                // Expanding the mic strip also folds the room activity list when one exists; any
                // exception there is caught, so the strip still ends up expanded.
                try {
                    RoomActivityList roomActivityList = liveRoomPresenter.getWidgetsHelper().getRoomActivityList();
                    if (roomActivityList != null) {
                        roomActivityList.fold();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.seat_1:
                showUserMenu(1);
                break;
            case R.id.seat_2:
                showUserMenu(2);
                break;
            case R.id.seat_3:
                showUserMenu(3);
                break;
            case R.id.seat_4:
                showUserMenu(4);
                break;
            case R.id.seat_5:
                showUserMenu(5);
                break;
            case R.id.seat_6:
                showUserMenu(6);
                break;
            case R.id.seat_7:
                showUserMenu(7);
                break;
            case R.id.seat_8:
                showUserMenu(8);
                break;
        }
    }

    /**
     * Finds the stored entry for the seat and opens its menu; nothing happens when the list is not
     * eight entries long or no entry has that seat.
     */
    private void showUserMenu(int current_seat) {
        if (null != seatDataList && seatDataList.size() == 8) {
            for (TalkUserList.SeatData data : seatDataList) {
                if (current_seat == data.getSeat()) {
                    doSeatUser(current_seat, data);
                    break;
                }
            }
        }
    }

    /**
     * Collapses only when iv_fold is visible, so calling it on a collapsed or empty strip changes
     * nothing.
     */
    public void fold() {
        if (iv_fold.getVisibility() == View.VISIBLE) {
            iv_fold.setVisibility(View.GONE);
            iv_mic.setVisibility(View.VISIBLE);
            linear_mic.setVisibility(View.GONE);
        }
    }

    /**
     * Both getters require RoomController to already hold a room manager.
     */
    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }


    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    /**
     * Fetches the tapped user's state for this room, then builds the menu from that response, the
     * room state and the current user's id; a failed request only shows the Volley error.
     */
    private void doSeatUser(final int seat, final TalkUserList.SeatData seatData) {
        final long uid = seatData.getUid();
        // A pipe-separated list of state and permission names comes first, followed by the uid,
        // the creation type and the room id as query parameters.
        String url = "shut_up_state|can_close_seat|can_mute_seat|can_kick|can_shut_up|is_admin" +
                "&uid=" + uid +
                "&created_in=" + CreateInType.ROOM.getValue() +
                "&created_in_id=" + getRoomId();
        url = ApiUtils.getApiUserInfo(url);

        FastJsonRequest<Room_User_Info> jsonRequest = new FastJsonRequest<>(url, Room_User_Info.class, new HttpListenerWithHeaders<Room_User_Info>() {
            @Override
            public void onResponse(final Room_User_Info user, Map<String, String> headers) {
                // PopMenuView is obtained through getInstance, so its colors are set again every
                // time a menu is built.
                try {
                    PopMenuView popMenuView = PopMenuView.getInstance();
                    popMenuView.setBgColor(R.color.dialog_sign_task_bg);
                    popMenuView.setTextColor(R.color.white);
                    popMenuView.setLineColor(R.color.black30);
                    if (getRoomStateInfo() != null) {
                        // Own seat: the video toggle appears only when the room state's talk_video
                        // is "1", and its label follows whether the local video is playing.
                        if (uid == PreferenceManager.getInstance().getUserId()) {
                            if (TextUtils.equals("1", getRoomStateInfo().getTalk_video())) {
                                popMenuView.addMenu(isMyVideoPlaying() ? "关闭视频" : "开启视频",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                switchVideo(seat);
                                            }
                                        });
                            }

                        } else {
                            // Another user's seat: offered only when that seat's video flag is 1,
                            // labelled by whether that seat's stream is the one being played.
                            if (1 == seatData.getVideo()) {
                                popMenuView.addMenu(TextUtils.equals(getCurrentPlayingVideoStreamID(), seatData.getStream_id()) ? "关闭Ta的视频" : "开启Ta的视频",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                clickVideoIcon(seat);
                                            }
                                        });

                            }
                        }
                    }
                    // Mic-off is offered when the room id string equals the current user's id, and
                    // to anyone tapping their own seat.
                    if (TextUtils.equals(getRoomId(), String.valueOf(PreferenceManager.getInstance().getUserId())) ||
                            uid == PreferenceManager.getInstance().getUserId()) {
                        popMenuView.addMenu("下麦", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeUserMic(uid);
                            }
                        });
                    }
                    // Gifts are offered only for other users; nickname and avatar are read from
                    // the seat entry when the item is tapped.
                    if (uid != PreferenceManager.getInstance().getUserId()) {
                        popMenuView.addMenu(R.color.dialog_voice_room_setting_tv, "送礼物", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showGiftView(uid, seatData.getUser().getNickname(), seatData.getUser().getAvatar());
                            }
                        });
                    }
                    // Always offered; the uid is passed to the profile screen as an int extra
                    // named uid.
                    popMenuView.addMenu("查看个人主页", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, HomepageActivity.class);
                            intent.putExtra("uid", (int) uid);
                            activity.startActivity(intent);

                        }
                    });

                    // Kick needs both another user's seat and can_kick in the fetched info.
                    if (uid != PreferenceManager.getInstance().getUserId() && user.isCan_kick()) {
                        popMenuView.addMenu("踢出房间", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doRequestKickOutByList(uid, seat);
                            }
                        });
                    }

                    // Admin toggle only when the room id equals the current user's id; both the
                    // label and the call read is_admin, where a value above 0 means the user is
                    // admin now.
                    if (TextUtils.equals(getRoomId(), String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                        popMenuView.addMenu(user.getIs_admin() > 0 ?
                                        activity.getResources().getString(R.string.manager_cancel) :
                                        activity.getResources().getString(R.string.manager_set),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setAdmin(user.getIs_admin() > 0, uid);
                                    }
                                });
                    }

                    // isShutUp is captured when the menu is built, and tapping requests the
                    // opposite state.
                    if (uid != PreferenceManager.getInstance().getUserId() && user.isCan_shut_up()) {
                        final boolean isShutUp = user.getShut_up_state() > 0;
                        popMenuView.addMenu(
                                isShutUp ? "取消禁言" : "禁言",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setTempMute(!isShutUp, uid);
                                    }
                                });
                    }
                    // Any exception while building the menu is caught and printed, so a bad
                    // response shows no menu instead of crashing.
                    popMenuView.show(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(activity, volleyError);
            }
        });
        // Volley starts with a 5000 ms timeout, retries up to 3 times, and a multiplier of 1
        // doubles the timeout each retry: 5, 10, 20, then 40 seconds.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * Asks for confirmation first; the kick request is sent only from the dialog's yes button.
     */
    public void doRequestKickOutByList(final long uid, final int current_seat) {
        PopConfirmView.getInstance().setText("是否踢出？").setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRequestKickOut(uid, current_seat);
            }
        }).show(activity);
    }

    private void doRequestKickOut(final long user_id, int current_seat) {
        // The seat parameter is appended only for seat numbers above 0, so passing 0 sends the
        // kick without a seat.
        String urlParams = "&uid=" + user_id + "&id=" + getRoomId();
        if (current_seat > 0) {
            urlParams += "&seat=" + current_seat;
        }
        String url = ApiUtils.getApiRoomKick(urlParams);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Success toasts and, only while the online-user dialog is open, removes the
                    // user from it.
                    if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(activity, "踢出成功！", Toast.LENGTH_SHORT).show();
                        if (VoiceRoomOnlineDialog.getInstance().getDialog() != null &&
                                VoiceRoomOnlineDialog.getInstance().getDialog().isShowing()) {
                            VoiceRoomOnlineDialog.getInstance().kickUserRefresh(user_id);
                        }
                    } else {
                        String err_code = jsonObject.getString("err_code");
                        String err_msg = jsonObject.getString("err_msg");
                        // uid_or_token_err is not toasted; any other error code shows the server's
                        // err_msg.
                        if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                            ToastUtils.getInstance().showToast(activity, err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(activity, volleyError);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * isMuted is the target state and only selects the toast text; the request URL is the same for
     * muting and unmuting.
     */
    private void setTempMute(final boolean isMuted, final long user_id) {
        String urlParams = "&uid=" + user_id + "&id=" + getRoomId();
        String url = ApiUtils.getApiRoomShutUp(urlParams);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(activity, isMuted ? "禁言成功" : "已取消禁言");
                    } else {
                        String err_code = jsonObject.getString("err_code");
                        String err_msg = jsonObject.getString("err_msg");
                        if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                            ToastUtils.getInstance().showToast(activity, err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(activity, volleyError);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * isAdmin is the user's current state: true leads to the removal toast and removeAdmin, false
     * to the set toast and addAdmin; the request itself does not depend on it.
     */
    private void setAdmin(final boolean isAdmin, final long user_id) {
        String urlParams = "&uid=" + user_id + "&id=" + getRoomId();
        String url = ApiUtils.getApiRoomSetAdmin(urlParams);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(activity, isAdmin ? "取消管理员成功" : "设置管理员成功", Toast.LENGTH_SHORT).show();
                        // removeAdmin receives the user id, while addAdmin takes no arguments.
                        if (isAdmin) {
                            VoiceRoomOnlineDialog.getInstance().removeAdmin(user_id);
                        } else {
                            VoiceRoomOnlineDialog.getInstance().addAdmin();
                        }
                    } else {
                        String err_code = jsonObject.getString("err_code");
                        String err_msg = jsonObject.getString("err_msg");
                        if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                            ToastUtils.getInstance().showToast(activity, err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(activity, volleyError);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Delegates to the room helper; the uid may belong to the current user or to someone the
     * room's owner takes off the mic.
     */
    public void closeUserMic(long uid) {
        RoomController.getInstance().getBaseRoomHelper().closeUserMic(uid);
    }


    /**
     * Returns false when no room helper exists, so the menu then labels the item as turning video
     * on.
     */
    private boolean isMyVideoPlaying() {
        boolean isVideoPlaying = false;
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            isVideoPlaying = baseRoomHelper.isVideoPlaying();
        }
        return isVideoPlaying;
    }


    /**
     * Toggles the local video for the given seat; nothing happens without a room helper.
     */
    public void switchVideo(int current_seat) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            if (baseRoomHelper.isVideoPlaying()) {
                baseRoomHelper.endVideo(current_seat);
            } else {
                baseRoomHelper.startVideo(current_seat);
            }
        }
    }


    /**
     * Forwards to the voice room presenter's widgets; the whole chain is assumed to be present.
     */
    public void showGiftView(long uid, String nick_name, String avator) {
        RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().showGiftView(uid, nick_name, avator);
    }

    /**
     * Null or empty ids never match, so two seats that both lack a stream id are not treated as
     * the same stream.
     */
    private boolean isEqualsStreamId(String streamId1, String streamId2) {
        return !TextUtils.isEmpty(streamId1) && !TextUtils.isEmpty(streamId2) && streamId1.equals(streamId2);
    }

    /**
     * Returns an empty string when there is no room manager; otherwise whatever the manager holds,
     * which callers test with TextUtils so null is tolerated.
     */
    private String getCurrentPlayingVideoStreamID() {
        String currentPlayingVideoStreamID = "";
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (null != roomManager) {
            currentPlayingVideoStreamID = roomManager.getCurrentPlayingVideoStreamID();
        }
        return currentPlayingVideoStreamID;
    }

    /**
     * Sets one seat's video icon and tells the room manager whether that stream should be active;
     * the boolean result is not read by any caller in this class.
     */
    private boolean setVideoIcon(TalkUserList.SeatData seatData) {
        boolean isCurrentPlayingVideo = false;
        int current_seat = seatData.getSeat();
        String streamId = seatData.getStream_id();
        // Seats without a stream id are left untouched, icon included.
        if (!TextUtils.isEmpty(streamId)) {
            ImageView seatImgVideoIcon = getVideo(current_seat);
            // Empty seat or video flag not 1: the icon is hidden and reset; if this stream was
            // playing, switchVideoPlay is called with false, otherwise activateVideoPlayStream
            // with false.
            if (seatData.getUid() == 0 || seatData.getVideo() != 1) {
                seatImgVideoIcon.setVisibility(View.GONE);
                seatImgVideoIcon.setImageResource(R.drawable.icon_kaishipin);
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    boolean isPlayingLast = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), streamId);
                    if (isPlayingLast) {
                        roomManager.switchVideoPlay(streamId, false);
                    } else {
                        roomManager.activateVideoPlayStream(streamId, false);
                    }
                }
            } else {
                seatImgVideoIcon.setVisibility(View.VISIBLE);
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {

                    isCurrentPlayingVideo = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), streamId);
                    // Three cases: playing while the own publish is not shown gives
                    // icon_guanshipin; not playing while it is shown gives icon_guanshipin only on
                    // the local user's publishing seat; every other case gives icon_kaishipin and
                    // calls activateVideoPlayStream with false.
                    if (isCurrentPlayingVideo && !roomManager.isShowPublishingVideo()) {

                        seatImgVideoIcon.setImageResource(R.drawable.icon_guanshipin);
                    } else if (!isCurrentPlayingVideo && roomManager.isShowPublishingVideo()) {
                        if (roomManager.isPublishingVideo() && seatData.getUid() == PreferenceManager.getInstance().getUserId()) {

                            seatImgVideoIcon.setImageResource(R.drawable.icon_guanshipin);
                        } else {

                            seatImgVideoIcon.setImageResource(R.drawable.icon_kaishipin);
                            roomManager.activateVideoPlayStream(streamId, false);
                        }
                    } else {

                        seatImgVideoIcon.setImageResource(R.drawable.icon_kaishipin);
                        roomManager.activateVideoPlayStream(streamId, false);
                    }


                }
            }
        }
        return isCurrentPlayingVideo;
    }

    /**
     * Finds the seat that carries this stream and runs the same toggle as tapping its video icon;
     * an empty id or a list without eight entries does nothing.
     */
    public void closeVideoByStreamID(String streamID) {
        if (!TextUtils.isEmpty(streamID) && seatDataList != null && seatDataList.size() == 8) {
            for (TalkUserList.SeatData data : seatDataList) {
                if (TextUtils.equals(streamID, data.getStream_id())) {
                    clickVideoIcon(data.getSeat());
                    break;
                }
            }
        }
    }

    /**
     * Toggles video for a seat: the own seat starts publishing, another seat switches playback of
     * its stream; afterwards the other seats' icons are reset when this seat took over.
     */
    public void clickVideoIcon(int current_seat) {
        if (null != seatDataList && seatDataList.size() == 8) {
            for (TalkUserList.SeatData data : seatDataList) {
                if (current_seat == data.getSeat()) {
                    // Own seat: acts only while the published video is not already shown, so a
                    // second tap here does not stop it.
                    if (data.getUid() == PreferenceManager.getInstance().getUserId()) {
                        RoomManager roomManager = RoomController.getInstance().getRoomManager();
                        if (roomManager != null) {
                            if (!roomManager.isShowPublishingVideo()) {
                                roomManager.startVideo();
                                ImageView seatImgVideoIcon = getVideo(current_seat);
                                seatImgVideoIcon.setImageResource(R.drawable.icon_guanshipin);
                                changeOtherVideoIcon(current_seat);
                            }
                        }
                    } else {
                        RoomManager roomManager = RoomController.getInstance().getRoomManager();
                        if (roomManager != null) {
                            String streamIdBySeat = data.getStream_id();
                            boolean isPlayingLast = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), streamIdBySeat);
                            // If this stream is already playing, the flag passed to
                            // switchVideoPlay follows whether the own publish is shown; otherwise
                            // true is always passed.
                            if (isPlayingLast) {
                                roomManager.switchVideoPlay(streamIdBySeat, roomManager.isShowPublishingVideo() ? true : false);
                            } else {
                                roomManager.switchVideoPlay(streamIdBySeat, true);
                            }


                            // The playing id is read again after switchVideoPlay, because the icon
                            // must reflect the state the manager ended up in, not the state before
                            // the tap.
                            String currentPlayingVideoStreamID = roomManager.getCurrentPlayingVideoStreamID();
                            boolean isPlayingCurrent = isEqualsStreamId(currentPlayingVideoStreamID, streamIdBySeat);
                            ImageView seatImgVideoIcon = getVideo(current_seat);
                            seatImgVideoIcon.setImageResource(isPlayingCurrent ? R.drawable.icon_guanshipin : R.drawable.icon_kaishipin);

                            if (isPlayingCurrent) {
                                changeOtherVideoIcon(current_seat);
                            }

                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Resets the video icon of every seat except the given one, leaving only the playing stream's
     * icon alone.
     */
    public void changeOtherVideoIcon(int current_seat) {
        if (null != seatDataList && seatDataList.size() == 8) {
            for (TalkUserList.SeatData data : seatDataList) {
                int temp_seat = data.getSeat();
                if (temp_seat != current_seat) {
                    RoomManager roomManager = RoomController.getInstance().getRoomManager();
                    if (roomManager != null) {
                        boolean isPlaying = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), data.getStream_id());
                        // Example: seat 3's stream is playing and the own publish is not shown, so
                        // seat 3 keeps its icon; once the own video is published and shown, seat 3
                        // is reset as well.
                        if (!isPlaying || (roomManager.isShowPublishingVideo() && roomManager.isPublishingVideo())) {
                            ImageView seatImgVideoIcon = getVideo(temp_seat);
                            seatImgVideoIcon.setImageResource(R.drawable.icon_kaishipin);
                        }

                    }
                }
            }
        }
    }

    /**
     * Sets the local user's seat icon from the given playing state, switching to the back live
     * view when playing, then resets every other seat's icon; nothing happens without a room
     * manager.
     */
    public void changeMyVideoIcon(int current_seat, boolean isVideoPlaying) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            ImageView seatImgVideoIcon = getVideo(current_seat);
            if (isVideoPlaying) {
                roomManager.showBackViewLive();
                seatImgVideoIcon.setImageResource(R.drawable.icon_guanshipin);
            } else {
                seatImgVideoIcon.setImageResource(R.drawable.icon_kaishipin);
            }
            changeOtherVideoIcon(current_seat);
        }
    }

}
