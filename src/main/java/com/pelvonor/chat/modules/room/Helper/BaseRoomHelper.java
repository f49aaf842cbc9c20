/*
 * Runs the client side of a chat room: entering it over HTTP, switching the screen between the
 * live (video) and voice layouts, moving the current user on and off the mic, turning camera video
 * on and off, and tearing the room down. Each server call is a Volley request whose URL comes from
 * ApiUtils plus a query fragment such as "&id=…". Its JSON reply is parsed with fastjson into
 * RoomStateInfo, TalkUserList or Msg. The result is then pushed into the RoomManager held by
 * RoomController and into the widget helpers of the live and voice presenters. setActivity must
 * come before setLiveRoomFragment and setVoiceRoomFragment, because those hand getActivity() to
 * the presenters they create. Mic state lives in bMicOn, bOnMic, seat, talkUserList and the
 * RoomManager's room state type, while a private Handler times gift sticker effects and the mic
 * invite dialog.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brivivo.demo.wutasdk.WTBeautyController;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.ConnectDialogFragment;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.GiftEffectMusicManager;
import com.pelvonor.chat.modules.chatroom.helper.giftEffect.MusicManager;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.module.RoomMicList;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomOnlineDialog;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomShareDialog;
import com.pelvonor.chat.modules.me.AuthNameActivity;
import com.pelvonor.chat.modules.me.RechargeActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.fragments.LiveRoomFragment;
import com.pelvonor.chat.modules.room.fragments.VoiceRoomFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.BaseRoomPresenter;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.presenters.VoiceRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.StartLiveLayout;
import com.pelvonor.chat.modules.session.gift.GiftPickerView;
import com.pelvonor.chat.modules.social.weight.EnterPasswordDialog;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.zego.livedemo5.floating.FloatingLayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Mediates between the server API, the shared RoomManager and the three presenters. Methods here
 * assume RoomController already has a RoomManager, and most of them dereference it without a null
 * check.
 */
public class BaseRoomHelper {
    /**
     * Matched against RoomManager.getRoomType() and RoomStateInfo.getRoom_type() to pick the live
     * branch; roomIn also sends it as the room_type query value for live anchors.
     */
    public static final String ROOM_TYPE_LIVE = "live";
    /**
     * The other room type; code that compares with it treats any other value as neither layout,
     * for example getARoomPresenter returns null.
     */
    public static final String ROOM_TYPE_VOICE = "voice";
    /**
     * One 8000 ms window serves two purposes: it is how long a repeated gift of the same group
     * leaves the current sticker alone, and it is the delay before MESSAGE_DELAY_CLOSE_EFFECT
     * fires.
     */
    public static final int VIDEO_EFFECT_TIME_DURATION = 8000;//gift,the duration of the video is 8s
    /**
     * beInvitedMic schedules MESSAGE_WHAT_DELAY_CLOSE_INVITE_DIALOG this many milliseconds after
     * showing the prompt, so an unanswered invite closes after 10 s.
     */
    public static final int TIME_DELAY_CLOSE_DIALOG = 10000;//the delay duration of closing the dialog
    /**
     * The three message codes are distinct so that MyHandler's switch can tell them apart, and so
     * that removeMessages cancels only the timer it names.
     */
    public static final int MESSAGE_DELAY_CLOSE_EFFECT = 103;//delay to close video effect
    public static final int MESSAGE_WHAT_SET_VIDEO_EFFECT = 105;//set video effect
    public static final int MESSAGE_WHAT_DELAY_CLOSE_INVITE_DIALOG = 106;//delay close invite dialog
    private Activity activity;
    private BaseRoomPresenter baseRoomPresenter;
    private LiveRoomPresenter liveRoomPresenter;
    private VoiceRoomPresenter voiceRoomPresenter;
    private LiveRoomFragment liveRoomFragment;
    private VoiceRoomFragment voiceRoomFragment;
    private MsgHelper msgHelper;
    private TalkUserList talkUserList;//current mic list
    /**
     * Mirrors the last value passed to toggleMic, plus the direct writes in anchorEnterVoice,
     * reMicState and downMemberVideo; it is not read back from the engine.
     */
    private boolean bMicOn = false; //is the microphone on?
    /**
     * True while the user holds a mic spot. upMemberVideo and anchorEnterVoice set it, reMicState
     * and downMemberVideo clear it, and onOnMic shows or hides the voice motion control from it.
     */
    private boolean bOnMic = false;//is the user on the mic?
    private boolean bSpeakerOn = true;//is the loudspeaker on?
    /**
     * Zero means no known seat. Only a positive value is appended as "&seat=" in roomOut and
     * closeUserMic; roomIn success and self-removal in closeUserMic reset it to 0.
     */
    public int seat;//the seat of the current user in the mic list
    /**
     * doUpMemberVideo sets it to true before joining. Beyond that, this class only exposes it
     * through the getter and setter.
     */
    public boolean userMicToggle = true;//the mic switch state chosen by the user
    @SuppressLint("HandlerLeak")
    private Handler handler = new MyHandler();
    /**
     * Non-null only while an invite prompt opened by beInvitedMic is showing; its dismiss listener
     * and the timed close both reset it to null, which lets the next invite open a new prompt.
     */
    private PopConfirmView invite_dialog;
    /**
     * These three maps are only exposed through getters here, and onClose(true) replaces each with
     * a fresh empty map rather than clearing it. Callers holding an old reference keep the old
     * contents.
     */
    private Map<Integer, TalkUserList.TalkUser> new_talk_map = new HashMap<>();//live data
    private Map<Integer, TalkUserList.TalkUser> old_talk_map = new HashMap<>();//live data
    private Map<Integer, TalkUserList.SeatData> seat_map = new HashMap<>();//voice room data
    /**
     * Set to true only after the server accepts startVideo. It adds "&video=1" to startLive and
     * doUpMicBySeat, and endVideo, downMemberVideo, roomIn success, onClose(true) and showLiveRoom
     * (for anchors) clear it.
     */
    public boolean isVideoPlaying = false;//whether the user's video is on
    /**
     * Each gift group has its own start time: 75, 6 and 67, plus one for every other id. A sticker
     * is reapplied for an unchanged gift only once its group's stamp is more than
     * VIDEO_EFFECT_TIME_DURATION old. A stamp of 0 means the group has never shown, so the first
     * gift always applies.
     */
    private long videoEffectTimeStamp75 = 0; //video effect start time gift id 75
    private long videoEffectTimeStamp6 = 0; //video effect start time gift id 6
    private long videoEffectTimeStamp67 = 0; //video effect start time gift id 67
    private long videoEffectTimeStamp = 0; //video effect start time
    /**
     * The last gift id whose sticker was applied. MyHandler compares an incoming id against it to
     * decide whether the gift counts as a change.
     */
    private int videoEffectGiftId = 0;//gift ID of the current video effect

    public BaseRoomHelper() {
        // msgHelper has no initializer, so this check always passes during construction, and each
        // helper builds its own MsgHelper.
        if (msgHelper == null) {
            msgHelper = new MsgHelper();
        }
    }

    public MsgHelper getMsgHelper() {
        return msgHelper;
    }

    public void setActivity(Activity activity) {
        // A non-null activity clears RoomController's close flag and builds a new
        // BaseRoomPresenter bound to it each time. Passing null only drops the reference; the
        // presenters stay in place, which is why the teardown paths call setActivity(null) after
        // finish().
        this.activity = activity;
        if (activity != null) {
            RoomController.getInstance().setClose(false);
            baseRoomPresenter = new BaseRoomPresenter();
            baseRoomPresenter.setActivity(getActivity());
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setLiveRoomFragment(LiveRoomFragment liveRoomFragment) {
        this.liveRoomFragment = liveRoomFragment;

        // Each call replaces the live presenter with a new one bound to the current activity, so
        // setActivity must already have been called or the presenter gets null.
        liveRoomPresenter = new LiveRoomPresenter();
        liveRoomPresenter.setActivity(getActivity());
    }

    public LiveRoomFragment getLiveRoomFragment() {
        return liveRoomFragment;
    }

    public void setVoiceRoomFragment(VoiceRoomFragment voiceRoomFragment) {
        this.voiceRoomFragment = voiceRoomFragment;

        // Each call replaces the voice presenter with a new one bound to getActivity(), so the
        // same ordering rule as for the live fragment applies.
        voiceRoomPresenter = new VoiceRoomPresenter();
        voiceRoomPresenter.setActivity(getActivity());
    }

    public VoiceRoomFragment getVoiceRoomFragment() {
        return voiceRoomFragment;
    }

    public ARoomPresenter getARoomPresenter() {
        // Picks the presenter by the RoomManager's current room type, so the answer changes after
        // showLiveRoom or showVoiceRoom switches the type. It returns null with no manager or with
        // an unknown type.
        if (RoomController.getInstance().getRoomManager() != null) {
            if (ROOM_TYPE_LIVE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                return getLiveRoomPresenter();
            } else if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                return getVoiceRoomPresenter();
            }
        }
        return null;
    }

    public BaseRoomPresenter getBaseRoomPresenter() {
        return baseRoomPresenter;
    }

    public LiveRoomPresenter getLiveRoomPresenter() {
        return liveRoomPresenter;
    }

    public VoiceRoomPresenter getVoiceRoomPresenter() {
        return voiceRoomPresenter;
    }

    public void roomIn(String password) {
        // Only an anchor of a live room sends room_type=live. Audiences and voice anchors send no
        // room_type, so the server's RoomStateInfo decides the layout later in roomInSuc.
        final RoomManager roomManager = RoomController.getInstance().getRoomManager();
        String room_type = null;
        if (ROOM_TYPE_LIVE.equals(roomManager.getRoomType()) && "anchor".equals(roomManager.getRoomRole())) {
            room_type = ROOM_TYPE_LIVE;
        }
        startEnterRoom(activity, Long.valueOf(roomManager.getRoomId()), password, room_type, new RoomInCallback() {
            @Override
            public void onSuccess(RoomStateInfo roomStateInfo) {
                // Seat, video flag and gift picker are reset before the new state is applied,
                // because this helper can outlive a previous room and would otherwise carry its
                // seat into roomOut or startLive.
                seat = 0;
                isVideoPlaying = false;
                GiftPickerView.clear();

                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    // The RoomManager is looked up again rather than reusing the captured one, so
                    // the state lands on whatever manager RoomController holds when the reply
                    // arrives.
                    roomManager.roomIn(roomStateInfo);
                }
                roomInSuc();
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                // getString throws JSONException when err_code or err_msg is missing; that
                // exception is caught below and only printed.
                try {
                    String err_code = jsonObject.getString("err_code");
                    String err_msg = jsonObject.getString("err_msg");
                    // need_password and password_error both open the same password dialog with the
                    // server's message. Its callback re-enters roomIn with the typed password, so
                    // the user can keep retrying until another outcome. Other codes were already
                    // handled by startEnterRoom and do nothing more here.
                    if (err_code.equalsIgnoreCase("need_password")) {
                        new EnterPasswordDialog(activity, err_msg, true,
                                new EnterPasswordDialog.IEnterPasswordCallBack() {
                                    @Override
                                    public void onPassword(String password) {
                                        roomIn(password);
                                    }
                                });
                    } else if (err_code.equalsIgnoreCase("password_error")) {
                        new EnterPasswordDialog(activity, err_msg, true,
                                new EnterPasswordDialog.IEnterPasswordCallBack() {
                                    @Override
                                    public void onPassword(String password) {
                                        roomIn(password);
                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * enter the room net interface
     */
    private void startEnterRoom(final Context context, long id, String password, String room_type, final RoomInCallback callback) {
        // Builds the query fragment. For example, id 123, password "a b" and type live give
        // "&id=123&password=a%20b&room_type=live", since Uri.encode turns the space into %20. An
        // empty or null password or type is left out, and room_type is appended unencoded.
        String params = "&id=" + id;
        if (password != null && !password.isEmpty()) {
            params += "&password=" + Uri.encode(password);
        }
        if (room_type != null && !room_type.isEmpty()) {
            params += "&room_type=" + room_type;
        }
        String url = ApiUtils.getApiRoomIn(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // On status ok the cached user info is refreshed first. The whole response
                    // body, not a nested field, is then parsed as RoomStateInfo and passed to the
                    // callback.
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        UserHelper.getInstance().refreshUserInfo();

                        RoomStateInfo room_state_info = JSON.parseObject(response.toString(), RoomStateInfo.class);
                        if (callback != null) {
                            callback.onSuccess(room_state_info);
                        }

                    } else {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");

                        // kicked, room_404 and in_blacklist are handled the same way: a toast,
                        // full teardown through onClose (which also calls roomOut), finishing the
                        // activity and dropping it. callback.onFail still runs afterwards.
                        if (err_code.equalsIgnoreCase("kicked")) {
                            ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                            onClose();
                            activity.finish();
                            setActivity(null);
                        } else if (err_code.equalsIgnoreCase("room_404")) {
                            ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                            onClose();
                            activity.finish();
                            setActivity(null);
                        } else if (err_code.equalsIgnoreCase("in_blacklist")) {
                            ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                            onClose();
                            activity.finish();
                            setActivity(null);

                        } else {
                            // Any other error code is left to MySingleton.showErrorCode for
                            // display before the callback sees it.
                            MySingleton.showErrorCode(context, response);
                        }

                        if (callback != null) {
                            callback.onFail(response);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only displayed: the callback is called neither with success
                // nor failure, so roomIn's continuation never runs for it.
                MySingleton.showVolleyError(context, error);
            }
        });
        // Volley's DefaultRetryPolicy adds timeout × multiplier to the timeout on each retry. With
        // 5000 ms, 3 retries and 1f, the attempts wait 5 s, 10 s, 20 s and 40 s, which is four
        // sends in all.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }


    public void roomInSuc() {
        // With no start type the MQTT subscription is always dropped, because only "1" keeps it.
        roomInSuc(null);
    }

    public void roomInSuc(String start_type) {
        // Marks the room as entered before any view work, so that later failures in the view calls
        // below do not leave RoomController thinking the user is outside.
        RoomController.getInstance().setRoomIn(true);
        // A start_type of "1" keeps the current MQTT subscription; null or any other value
        // unsubscribes. The same value is passed through to the presenters' initData.
        if (start_type == null || !"1".equalsIgnoreCase(start_type)) {
            MqttReceiver.getInstance().unSubscribe();
        }
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            // The loudspeaker is forced on for every role on entry, and bSpeakerOn follows.
            toggleSpeaker(true);// open the loudspeaker
            if ("anchor".equals(roomManager.getRoomRole())) {
                // The anchor's layout comes from the server's RoomStateInfo.room_type rather than
                // the type requested: "live" selects the live presenter, and anything else is
                // treated as voice.
                if (ROOM_TYPE_LIVE.equals(roomManager.getRoomStateInfo().getRoom_type())) {
                    roomManager.setRoomType(ROOM_TYPE_LIVE);
                    getLiveRoomPresenter().initData(start_type);
                    showLiveRoom();
                } else {
                    roomManager.setRoomType(ROOM_TYPE_VOICE);
                    roomManager.setRoomStateType(RoomStateType.ROOM_VOICE);
                    // An anchor entering a voice room is marked as already on the mic before the
                    // voice presenter loads its data, so the seat view starts from bOnMic true.
                    anchorEnterVoice();
                    getVoiceRoomPresenter().initData(start_type);
                    showVoiceRoom();
                }
            } else if ("audience".equals(roomManager.getRoomRole())) {
                if (ROOM_TYPE_LIVE.equals(roomManager.getRoomStateInfo().getRoom_type())) {
                    roomManager.setRoomType(ROOM_TYPE_LIVE);
                    // The mic state is only reset when no engine room exists yet. Re-entering
                    // while an engine room is still alive, for example from the floating window,
                    // keeps the current mic state.
                    if (!RoomController.getInstance().isExistZegoRoom()) {
                        reMicState();// refresh the microphone state, put off the microphone
                    }
                    getLiveRoomPresenter().getWidgetsHelper().setRoomBackground();
                    getLiveRoomPresenter().getWidgetsHelper().showLoading();
                    getLiveRoomPresenter().initData(start_type);
                    showLiveRoom();
                } else {
                    roomManager.setRoomType(ROOM_TYPE_VOICE);
                    if (!RoomController.getInstance().isExistZegoRoom()) {
                        reMicState();// refresh the microphone state, put off the microphone
                    }
                    getVoiceRoomPresenter().initData(start_type);
                    showVoiceRoom();

                    // Runtime permissions exist only from API 23. The audience in a voice room
                    // asks for camera and audio together if either one is missing and an activity
                    // is attached; the result arrives with request code 101.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(MyApplication.applicationContext,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(MyApplication.applicationContext,
                            Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) && getActivity() != null) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 101);
                    }
                }
            }
        }
        // The entry cover is hidden for every role, even when no RoomManager was found.
        getBaseRoomPresenter().getWidgetsHelper().getIvRoomEnterCover().setVisibility(View.GONE);
    }

    public void showLoading() {
    }

    public void showBeautyPanel() {
        getBaseRoomPresenter().getWidgetsHelper().showBeautyPanel();
    }

    public void showLiveRoom() {
        try {
            toggleSpeaker(true);
            // Returning to the live layout while already on the mic hides the connect button and
            // syncs both mic checkboxes with bMicOn.
            if (RoomStateType.ROOM_TALK == RoomController.getInstance().getRoomManager().getRoomStateType()) {
                getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().hideConnect();// hide the connect button while on the mic
                onMicChecked(isMicOn());
            }

            // Widget calls run only when the host is a BaseRoomActivity; any other activity gets
            // just the RoomManager changes below.
            if (activity instanceof BaseRoomActivity) {
                getBaseRoomPresenter().getWidgetsHelper().hideBeautyPanel();
                getVoiceRoomPresenter().getWidgetsHelper().hideGiftPickerView();
                getVoiceRoomPresenter().getWidgetsHelper().hideMotionView();
                getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().resetMotionView();
            }

            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                roomManager.setRoomType(ROOM_TYPE_LIVE);
                // The RoomManager switches to the windowed video view and confirms the
                // voice-to-live change; showVoiceRoom does the opposite with
                // changeViewToFullScreen.
                roomManager.changeViewToWindow();
                roomManager.voiceToLiveConfirm();
                if ("anchor".equals(roomManager.getRoomRole())) {
                    // An anchor who had camera video in the voice layout has that video icon reset
                    // and the flag cleared when moving to the live layout.
                    if (isVideoPlaying) {
                        getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().changeMyVideoIcon(-1, false);
                        isVideoPlaying = false;
                    }
                }
            }

            if (activity instanceof BaseRoomActivity) {
                getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().onBackPressed();
                getVoiceRoomPresenter().getWidgetsHelper().setMessageListBottomMargin(OtherUtils.dpToPx(0));
                PopMenuView.getInstance().close(activity);
                VoiceRoomShareDialog.getInstance().close(activity);
                VoiceRoomOnlineDialog.getInstance().close(activity);
                ((BaseRoomActivity) activity).hideRoomMessageView();
                ((BaseRoomActivity) activity).showLiveRoom();
            }
        } catch (Exception e) {
            // If any widget call throws, the RoomManager still gets the live type and view change,
            // so the engine side matches what was asked even if the screen was only partly
            // switched.
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                roomManager.setRoomType(ROOM_TYPE_LIVE);
                roomManager.changeViewToWindow();
                roomManager.voiceToLiveConfirm();
            }

            e.printStackTrace();
        }
    }

    public void showVoiceRoom() {
        try {
            if (activity instanceof BaseRoomActivity) {
                // Mirror of showLiveRoom: the live layout's beauty panel and gift picker are
                // hidden before the voice layout is shown.
                getBaseRoomPresenter().getWidgetsHelper().hideBeautyPanel();
                getLiveRoomPresenter().getWidgetsHelper().hideGiftPickerView();
            }

            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                roomManager.setRoomType(ROOM_TYPE_VOICE);
                roomManager.changeViewToFullScreen();
            }

            if (activity instanceof BaseRoomActivity) {
                getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().onBackPressed();
                getLiveRoomPresenter().getWidgetsHelper().setMessageListBottomMargin(OtherUtils.dpToPx(0));
                getLiveRoomPresenter().getWidgetsHelper().hideUserInfoPopWindow();
                PopMenuView.getInstance().close(activity);
                ((BaseRoomActivity) activity).hideRoomMessageView();
                ((BaseRoomActivity) activity).showVoiceRoom();
            }
        } catch (Exception e) {
            // On an exception the RoomManager is still switched to voice and full screen, keeping
            // its type in step with the request.
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                roomManager.setRoomType(ROOM_TYPE_VOICE);
                roomManager.changeViewToFullScreen();
            }
            e.printStackTrace();
        }
    }

    /**
     * anchor head video end
     */
    public void beEndedVideo() {
        // No null check: this needs a RoomManager to be present.
        RoomController.getInstance().getRoomManager().beEndedVideo();
    }

    /**
     * the anchor switched to the live room, the audience switches to the live display
     *
     * @param msg
     */
    public void changeToLiveAudience(Msg msg) {
        // The order matters: the layout switches first, then the live presenter absorbs the server
        // message, and only then is the RoomManager told the audience moved.
        showLiveRoom();// switch to live screen
        fromVoice(msg);// update the chat interface information
        RoomController.getInstance().getRoomManager().changeToLiveAudience();
    }

    /**
     * the anchor switched to the voice room, the audience switches to the voice display
     *
     * @param msg
     */
    public void changeToVoiceAudience(Msg msg) {
        // Same order as changeToLiveAudience, moving to the voice side with the voice presenter's
        // fromLive.
        showVoiceRoom();// switch to voice screen
        fromLive(msg);// update the chat interface information
        RoomController.getInstance().getRoomManager().changeToVoiceAudience();
    }

    /**
     * anchor switch to voice room
     */
    public void changeToVoice() {
        // The anchor leaves live mode through endLive(false). The switch to the voice layout
        // happens only if the server replies ok, and the screen changes only if that reply carries
        // a "msg".
        endLive(false);// end the live broadcast
    }

    /**
     * ready to switch to live room
     */
    public void changeToLive() {
        // Hides the room container and shows the start-live layout tagged as coming from a voice
        // room; closeFromVoice undoes both and cancels the change on the RoomManager.
        getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.INVISIBLE);// invisible

        StartLiveLayout startLiveLayout = getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout();
        startLiveLayout.setFrom(ROOM_TYPE_VOICE);
        startLiveLayout.setVisibility(View.VISIBLE);// show a layout of type -voice

        RoomController.getInstance().getRoomManager().changToLive();
    }

    /**
     * dismiss the "voice-to-live" prompt
     */
    public void closeFromVoice() {
        getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.VISIBLE);// visible

        getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().setVisibility(View.GONE);
        RoomController.getInstance().getRoomManager().cancelToLive();
    }

    /**
     * switched from live to voice room: update voice room information
     *
     * @param msg
     */
    public void fromLive(Msg msg) {
        getVoiceRoomPresenter().fromLive(msg);
    }

    /**
     * switched from voice room to live room: update live room information
     *
     * @param msg
     */
    public void fromVoice(Msg msg) {
        getLiveRoomPresenter().fromVoice(msg);
    }

    /**
     * unsubscribe
     */
    public void unsubscribe() {
        MqttReceiver.getInstance().unSubscribe();
    }

    public void startLive(final boolean restart, final String from) {
        // "&video=1" is sent only while the anchor's camera video is on; otherwise the fragment is
        // empty.
        String params = isVideoPlaying ? "&video=1" : "";
        String url = ApiUtils.getApiRoomStartLive(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // On ok, the nested "msg" string is parsed as a Msg and passed on, and
                    // startLiveSuccess only uses it when from is "voice".
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        Msg msg = JSON.parseObject(response.getString("msg"), Msg.class);
                        startLiveSuccess(restart, from, msg);
                    } else {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        // uid_or_token_err gets no prompt at all here. kicked shows a toast and an
                        // info popup whose dismissal finishes the activity.
                        if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                            if (err_code.equalsIgnoreCase("kicked")) {
                                ToastUtils.getInstance().showToast(getActivity(), err_msg, Toast.LENGTH_LONG).show();
                                PopInfoView.getInstance().setText(err_msg).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        getActivity().finish();
                                    }
                                }).show(getActivity());
                            } else {
                                switch (err_code) {
                                    // no_auth opens a confirm dialog whose yes button starts
                                    // AuthNameActivity; every other code shows err_msg in an info
                                    // popup.
                                    case "no_auth":
                                        PopConfirmView.getInstance().setText(err_msg).setYesClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                getActivity().startActivity(new Intent(getActivity(), AuthNameActivity.class));
                                            }
                                        }).setYesText("去认证").show(getActivity());
                                        break;
                                    default:
                                        if (err_msg != null) {
                                            PopInfoView.getInstance().setText(err_msg).show(getActivity());
                                        }
                                        break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);

    }

    /**
     * open a live broadcast
     *
     * @param restart restart the live broadcast, otherwise open the live broadcast
     * @param from    the room type the live broadcast is started from
     * @param msg     when switching from voice to live, the message to sync
     */
    private void startLiveSuccess(boolean restart, String from, Msg msg) {
        // The room state becomes ROOM_LIVE, the start layout is hidden and the mic is turned on
        // before any view change, whichever path follows.
        RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.ROOM_LIVE);
        getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().setVisibility(View.GONE);

        toggleMic(true);//turn on the microphone

        // "live" publishes a stream right away. "voice" first swaps the layout, applies the server
        // message, then shows the container 50 ms later through the handler instead of in the same
        // pass. Any other from value does neither.
        if ("live".equals(from)) {
            RoomController.getInstance().getRoomManager().startPublishing();// open a live broadcast, publish a stream
            if (getBaseRoomPresenter().getWidgetsHelper().getContainer().getVisibility() != View.VISIBLE) {
                getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.VISIBLE);
            }
        } else if ("voice".equals(from)) {
            showLiveRoom();// the live broadcast begins, switching to the live interface
            fromVoice(msg);// refresh the interface data
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getBaseRoomPresenter().getWidgetsHelper().getContainer().getVisibility() != View.VISIBLE) {
                        getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.VISIBLE);
                    }
                }
            }, 50);
        }

        // restart chooses restartLive over startLive on the live widgets; both run after the
        // branch above.
        if (restart) {
            getLiveRoomPresenter().getWidgetsHelper().restartLive();// the live broadcast is re-opened
        } else {
            getLiveRoomPresenter().getWidgetsHelper().startLive();// open live broadcast, initialize live interface
        }
    }


    /**
     * end the live broadcast
     */
    public void onStopRoom() {
        // Ends the broadcast and leaves the room entirely once the server agrees.
        endLive(true);
    }

    /**
     * end the live broadcast
     *
     * @param endRoom true to exit the room
     */
    public void endLive(final boolean endRoom) {
        // On ok with endRoom, the room is torn down and the activity finished. Without endRoom,
        // the live mic-link hints are cleared and the RoomManager switches to voice. The voice
        // layout and fromLive are applied only when the reply has a "msg" field.
        String params = "&id=" + RoomController.getInstance().getRoomManager().getRoomId();
        String url = ApiUtils.getApiRoomEndLive(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        if (endRoom) {
                            onClose();
                            if (getActivity() != null) {
                                getActivity().finish();
                                setActivity(null);
                            }
                        } else {
                            if (getLiveRoomPresenter() != null && getLiveRoomPresenter().getWidgetsHelper() != null) {
                                RoomMessageList roomMessageList = getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList();
                                if (roomMessageList != null) {
                                    roomMessageList.clearMicLinkConnecting();
                                }
                            }
                            RoomController.getInstance().getRoomManager().changeToVoice();
                            if (response.has("msg")) {
                                showVoiceRoom();
                                Msg msg = JSON.parseObject(response.getString("msg"), Msg.class);
                                fromLive(msg);
                            }
                        }
                    } else {
                        // Server errors: uid_or_token_err is silent, kicked finishes the activity
                        // when its popup is dismissed, and anything else is a toast.
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                            if (err_code.equalsIgnoreCase("kicked")) {
                                ToastUtils.getInstance().showToast(getActivity(), err_msg, Toast.LENGTH_SHORT).show();
                                PopInfoView.getInstance().setText(err_msg).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        getActivity().finish();
                                    }
                                }).show(getActivity());
                            } else {
                                ToastUtils.getInstance().showToast(getActivity(), err_msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the room is torn down and the activity finished whatever
                // endRoom was. The activity is dereferenced without a null check.
                MySingleton.showVolleyError(getActivity(), error);
                onClose();
                getActivity().finish();
                setActivity(null);
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * leave the room immediately
     */
    public void roomOut() {
        // roomIn is cleared before the request goes out, so the local state says "out" even if the
        // request fails.
        RoomController.getInstance().setRoomIn(false);
        // created_in_action is read from the current room state type, so this must run before
        // onClose resets the state to STATE_UNKNOWN. For example, room 88 and seat 3 give
        // "&id=88&created_in_action=<value>&seat=3".
        String params = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() +
                "&created_in_action=" + RoomController.getInstance().getRoomManager().getRoomStateType().getValue();
        if (seat > 0) {
            params += "&seat=" + seat;
        }
        String url = ApiUtils.getApiRoomOut(params);
        // The success body is ignored and only network errors are shown.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                //the response is ignored
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    public int getSeat() {
        return seat;
    }

    public boolean isUserMicToggle() {
        return userMicToggle;
    }

    public void setUserMicToggle(boolean userMicToggle) {
        this.userMicToggle = userMicToggle;
    }

    //    直播连麦打开的时候
    public Map<Integer, TalkUserList.TalkUser> getNewTalkMap() {
        return new_talk_map;
    }

    public Map<Integer, TalkUserList.TalkUser> getOldTalkMap() {
        return old_talk_map;
    }

    //    语音房,打开的时候
    public Map<Integer, TalkUserList.SeatData> getSeatMap() {
        return seat_map;
    }

    public boolean isVideoPlaying() {
        return isVideoPlaying;
    }

    /**
     * Initialize the object
     */
    public void initTalkUserList() {
        // Replaces the stored mic list with an empty TalkUserList, which getMicList() then returns
        // until setMicList stores a server list.
        talkUserList = new TalkUserList();
    }

    /**
     * refresh the action on the microphone
     *
     * @param data
     */
    public void refreshMicList(String data) {
        try {
            // data is the raw JSON pushed to the client. A parse failure or a null result leaves
            // the stored list unchanged, and exceptions are only printed.
            TalkUserList talkUserList = JSON.parseObject(data, TalkUserList.class);
            if (talkUserList != null) {
                setMicList(talkUserList);
                // For a live anchor, a resumed connect dialog is refreshed from the stored list; a
                // paused or absent dialog is skipped.
                if (RoomController.getInstance().isAnchor() && ROOM_TYPE_LIVE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {// live anchor
                    ConnectDialogFragment connectDialogFragment = getLiveRoomPresenter().getWidgetsHelper().getConnectDialogFragment();
                    if (connectDialogFragment != null && getLiveRoomPresenter().getWidgetsHelper().getConnectDialogFragment().isResumed()) {
                        getLiveRoomPresenter().getWidgetsHelper().getConnectDialogFragment().updateMicList();// update the list
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * invite a user on the microphone
     *
     * @param uid user id
     */
    public void inviteMic(long uid) {
        // Seat 0 means no seat parameter is sent, leaving placement to the server.
        inviteMicBySeat(uid, 0);
    }

    /**
     * invite a user on the microphone
     *
     * @param uid user id
     */
    public void inviteMicBySeat(long uid, int seat) {
        try {
            // For example, room 5, uid 9 and seat 2 give "&id=5&uid=9&seat=2". A seat of 0 or less
            // drops the seat part.
            String params = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + uid;
            if (seat > 0) {
                params += "&seat=" + seat;
            }
            String url = ApiUtils.getApiRoomInviteTalk(params);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The reply only feeds the error display; the mic list is not updated from
                        // it here.
                        MySingleton.showErrorCode(activity, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MySingleton.showVolleyError(activity, error);
                }
            });
            // Zero retries: the invite is sent at most once, with a 5 s timeout, and a timed-out
            // attempt is not resent.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
            MySingleton.getInstance().addToRequestQueue(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void toggleSpeaker(boolean on) {
        // The cached flag is written before the engine call, and there is no null check on the
        // RoomManager.
        bSpeakerOn = on;
        RoomController.getInstance().getRoomManager().toggleSpeaker(on);
    }

    public boolean isbSpeakerOn() {
        return bSpeakerOn;
    }

    /**
     * close the microphone, only for the voice room
     */
    public void closeMicVoice() {
        // Only the voice seat view is told; bMicOn and the engine mic are not changed here.
        if (getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
            getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().closeMic();
        }
    }

    /**
     * open the microphone, only for the voice room
     */
    public void openMicVoice() {
        if (getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
            getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().openMic();
        }
    }


    public boolean isMicOn() {
        return bMicOn;
    }

    public void toggleMic(boolean on) {
        // The flag is updated before the engine call, so isMicOn reports the requested state even
        // if the engine call fails.
        bMicOn = on;
        RoomController.getInstance().getRoomManager().toggleMic(on);
    }

    public boolean isOnMic() {
        return bOnMic;
    }

    public void onMicEnabled(boolean isEnable) {
        // Both message lists are updated so the mic control stays consistent whichever layout is
        // shown next.
        getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setMicEnabled(isEnable);
        getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setMicEnabled(isEnable);

    }

    public void onMicChecked(boolean isChecked) {
        getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setMicChecked(isChecked);
        getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setMicChecked(isChecked);
    }

    public void onOnMic(boolean isOnMic) {
        // Only the voice layout's motion control follows the on-mic state: visible on the mic,
        // gone otherwise.
        getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setMotionVisibility(isOnMic ? View.VISIBLE : View.GONE);
    }

    /**
     * the anchor enters the voice room already on the mic
     */
    public void anchorEnterVoice() {
        // Sets both flags directly without toggleMic, so the engine mic is not touched here and
        // only the motion control updates.
        bMicOn = true;
        bOnMic = true;
        onOnMic(bOnMic);
    }

    /**
     * reset the mic state to off
     */
    public void reMicState() {
        // Clears both flags without calling toggleMic; the engine mic is left as it was.
        bMicOn = false;
        bOnMic = false;

        onOnMic(bOnMic);
    }

    /**
     * update the mic list
     *
     * @param talkUserList
     */
    public void setMicList(TalkUserList talkUserList) {
        try {
            if (talkUserList != null) {
                // The list is stored before anything that can throw, so it is kept even if the
                // later view updates fail, for example when no RoomStateInfo exists yet.
                this.talkUserList = talkUserList;
                // The server's queue flag is copied into RoomStateInfo on every update, so
                // openQueue and closeQueue are not the only writers.
                RoomController.getInstance().getRoomManager().getRoomStateInfo().setQueue(talkUserList.getQueue());
                // Live rooms refresh the mic strip and hints through initOnMicList. Voice rooms
                // pass the users, the seat data, whether master_online equals 1 and whether
                // master_video equals "1" to the seat view. Any other type only stores the list.
                if (ROOM_TYPE_LIVE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {//live broadcast
                    initOnMicList();//initialize the mic list
                } else if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                    VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                    if (voiceRoomSeatView != null) {
                        voiceRoomSeatView.updateMicList(talkUserList.getTalk_user(), talkUserList.getSeat_list_data(), (talkUserList.getMaster_online() == 1), "1".equals(talkUserList.getMaster_video()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get microphone related information
     *
     * @return
     */
    public TalkUserList getMicList() {
        return talkUserList;
    }

    /**
     * refresh the mic list views of the live room
     */
    private void initOnMicList() {
        try {
            // Returns early when the live presenter or its widgets do not exist yet, leaving the
            // stored list for a later refresh.
            if (getLiveRoomPresenter() == null || getLiveRoomPresenter().getWidgetsHelper() == null) {
                return;
            }
            // Without a stored list, only the connect dialog check below runs.
            if (talkUserList != null) {
                RoomMicList roomMicList = getLiveRoomPresenter().getWidgetsHelper().getRoomMicList();
                if (roomMicList != null) {
                    roomMicList.updateMicList(talkUserList);// display the user's microphone picture
                }

                RoomMessageList roomMessageList = getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList();
                if (roomMessageList != null) {
                    roomMessageList.updateMicLinkConnecting(talkUserList);// hints at the bottom of the screen
                }
            }

            ConnectDialogFragment connectDialogFragment = getLiveRoomPresenter().getWidgetsHelper().getConnectDialogFragment();
            // Only a resumed connect dialog is refreshed; a paused or detached one is left as is.
            if (connectDialogFragment != null && connectDialogFragment.isResumed()) {
                connectDialogFragment.updateMicList();// update the connect dialog
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * get the list of users on the mic
     */
    public void getMicList(final long room_id) {
        // Shares its name with the getter above, but this overload fetches the list from the
        // server and stores it through setMicList.
        String params = "&id=" + room_id;
        String url = ApiUtils.getApiRoomTalkUserList(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // In voice rooms the local seat data is cleared before the reply is even
                    // checked, and again on a network error, so stale seats do not survive a
                    // failed refresh.
                    if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                        VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                        if (voiceRoomSeatView != null) {
                            voiceRoomSeatView.clearSeatMap();//clear the local seat data
                        }
                    }

                    // The list is parsed from the "data" field only when showErrorCode returns
                    // false. A missing "data" key throws from get and lands in the catch.
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        Object msg = response.get("data");
                        if (msg != null) {
                            TalkUserList talkUserList = JSON.parseObject(response.getString("data"), TalkUserList.class);
                            if (talkUserList != null) {
                                setMicList(talkUserList);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);

                if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                    VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                    if (voiceRoomSeatView != null) {
                        voiceRoomSeatView.clearSeatMap();//clear the local seat data
                    }
                }
            }
        });
        // Same 5 s doubling schedule with 3 retries as the room entry request.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * leave the mic
     */
    public void downMemberVideo() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            // If camera video was on, it is ended. When no other video stream is still playing,
            // the voice background or the big live view is restored, and then the flag is cleared.
            if (isVideoPlaying) {
                roomManager.endVideo();
                //no video stream is playing, show the background
                if (TextUtils.isEmpty(roomManager.getCurrentPlayingVideoStreamID())) {
                    if (roomManager.isVoiceRoom()) {
                        showVoiceRoomBG();
                    } else {
                        roomManager.showBigView();
                    }
                }
                isVideoPlaying = false;
            }
            // Publishing stops and the state returns to STATE_UNKNOWN. The voice queue label or
            // the live connect button is restored to match.
            roomManager.stopPublish();
            roomManager.setRoomStateType(RoomStateType.STATE_UNKNOWN);

            if (roomManager.isVoiceRoom()) {
                VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                if (voiceRoomSeatView != null) {
                    voiceRoomSeatView.setTvVoiceUpMicQueueText("排麦");
                }
            } else {
                getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().showConnect();
            }
        }
        // The flags are cleared even when no RoomManager exists. This method does not turn the
        // engine mic off; downMemberVideoVoice does that first.
        bMicOn = false;
        bOnMic = false;
        onOnMic(bOnMic);

        getVoiceRoomPresenter().getWidgetsHelper().hideMotionView();
    }

    /**
     * be off the mic
     *
     * @param msg
     * @param title
     */
    public void beOffMic(String msg, String title) {
        PopInfoView popInfoView = PopInfoView.getInstance();
        // The popup goes to whichever activity is on top, which may not be the room activity, and
        // it is skipped if there is none. No server call is made, since the server already moved
        // the user off the mic.
        Activity topActivity = MyApplication.getInstance().getTopActivityStance();
        if (topActivity != null) {
            popInfoView.setText(msg).setTitle(title).show(topActivity);
        }
        if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
            downMemberVideoVoice();
        } else {
            downMemberVideo();
        }
    }

    /**
     * Removes a user from the microphone, either the current user or another user.
     *
     * @param uid The ID of the user to remove from the microphone.
     */
    public void closeUserMic(final long uid) {
        // seat is this user's own seat and is appended whenever positive, whichever uid is passed.
        // It is read before being reset for self-removal.
        String params = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + uid;
        if (seat > 0) {
            params += "&seat=" + seat;
        }

        // When removing yourself, the local teardown runs before the request is sent, so the
        // screen leaves the mic even if the server call later fails.
        if (uid == PreferenceManager.getInstance().getUserId()) {
            seat = 0;
            if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                downMemberVideoVoice();
            } else {
                downMemberVideo();
            }
        }

        String url = ApiUtils.getApiRoomEndTalk(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // On success the server's updated list replaces the stored one through
                    // setMicList.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                        if (talkUserList != null) {
                            Log.e("closeUserMic", "getMicList want_count:" + talkUserList.getWant_talk_user_count());
                            setMicList(talkUserList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    public void downMemberVideoVoice() {
        // The engine mic is turned off first, then the common teardown runs. The mic control is
        // then disabled and unchecked in both message lists.
        toggleMic(false);
        downMemberVideo();
        onMicEnabled(false);
        onMicChecked(false);
    }

    /**
     * go on the mic at the current user's seat in the mic list
     */
    public void doUpMemberVideo() {
        if (talkUserList != null) {
            // Expects a non-null seat list; doUpMemberVideo(seat, mute) runs for each seat whose
            // uid is the current user, with no early exit.
            List<TalkUserList.SeatData> seat_list_data = talkUserList.getSeat_list_data();
            for (TalkUserList.SeatData seatData : seat_list_data) {
                if (seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                    int seat = seatData.getSeat();
                    int mute = seatData.getMute();
                    doUpMemberVideo(seat, mute);
                }
            }
        }
    }

    /**
     * go on the mic at the given seat
     */
    public void doUpMemberVideo(int seat, int mute) {
        // The seat view is updated for the seat's mute state even if the user is already talking;
        // there is no null check on it.
        getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().setMuteMic(seat);
        // Joining happens only when the state is not already ROOM_TALK, so a repeated call does
        // not rejoin. mute 0 opens the mic, and any other value, for example 1, joins with the mic
        // closed.
        if (RoomController.getInstance().getRoomManager().getRoomStateType() != RoomStateType.ROOM_TALK) {
            userMicToggle = true;
            upMemberVideo(mute == 0 ? true : false);// open the microphone unless the seat is muted
        }
    }

    /**
     * invited onto the mic
     *
     * @param seat
     */
    public void beInvitedMic(final int seat) {
        // If the user has already asked for the mic (ROOM_WANT_TALK), the invite is accepted at
        // once through doUpMic with no prompt and the seat is not used.
        if (RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_WANT_TALK) {
            doUpMic(PreferenceManager.getInstance().getUserId());
        } else {
            // Only one prompt at a time: a second invite while one is open is ignored. Voice rooms
            // use the alternate layout with a title and tips.
            if (invite_dialog == null) {
                invite_dialog = PopConfirmView.getInstance();
                //语音房的弹窗带标题和提示
                if (RoomController.getInstance().isVoice()) {
                    invite_dialog.setLayoutId(R.layout.customview_popconfirmview2);
                    invite_dialog.setTitle(activity.getResources().getString(R.string.voice_room_mic_be_invited))
                            .setText(activity.getResources().getString(R.string.room_mic_be_invited_tips));
                } else invite_dialog.setText(activity.getResources().getString(R.string.room_mic_be_invited));
                invite_dialog.setYesText(activity.getResources().getString(R.string.room_mic_be_invited_ok)).setNoText(activity.getResources().getString(R.string.room_mic_be_invited_cancel)).setYesClickListener(new NoDoubleClickListener(1000) {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // A positive seat accepts into that seat; otherwise the server picks.
                        if (seat > 0) {
                            doUpMicBySeat(PreferenceManager.getInstance().getUserId(), seat);
                        } else {
                            doUpMic(PreferenceManager.getInstance().getUserId());
                        }
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the reference on dismiss lets the next invite open a new
                        // prompt.
                        invite_dialog = null;
                    }
                });
                invite_dialog.show(activity);
                //Give 10 seconds to agree or disagree
                handler.removeMessages(MESSAGE_WHAT_DELAY_CLOSE_INVITE_DIALOG);
                // removeMessages first keeps a single pending close timer, so the prompt closes 10
                // s after the latest invite.
                handler.sendEmptyMessageDelayed(MESSAGE_WHAT_DELAY_CLOSE_INVITE_DIALOG, TIME_DELAY_CLOSE_DIALOG);
            }
        }
    }

    /**
     * on the mic
     */
    public void doUpMic(long uid) {
        String params = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + uid;
        String url = ApiUtils.getApiRoomStartTalk(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The stream id is stored first. The reply is then scanned for the current
                    // user's uid, and the first match gives the seat and mute values.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                        RoomManager roomManager = RoomController.getInstance().getRoomManager();
                        if (roomManager != null) {
                            roomManager.setStreamId(talkUserList.getStream_id());
                        }
                        int seat = 0;
                        int mute = 0;
                        if (talkUserList != null) {
                            Log.e("doUpMic", "getMicList want_count:" + talkUserList.getWant_talk_user_count());
                            setMicList(talkUserList);
                            List<TalkUserList.SeatData> seat_list_data = talkUserList.getSeat_list_data();
                            if (seat_list_data != null) {
                                for (TalkUserList.SeatData seatData : seat_list_data) {
                                    if (seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                                        seat = seatData.getSeat();
                                        mute = seatData.getMute();
                                        break;
                                    }
                                }
                            }
                        }
                        // With a positive seat the helper records it and joins there. Otherwise it
                        // falls back to the no-argument overload, which looks up seats in the list
                        // just stored.
                        if (seat > 0) {
                            BaseRoomHelper.this.seat = seat;
                            doUpMemberVideo(seat, mute);
                        } else {
                            doUpMemberVideo();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        // Single attempt with a 5 s timeout, so the start-talk request is never resent.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * go on the mic at the given seat
     */
    public void doUpMicBySeat(final long uid, final int seat) {
        // For example, room 5, uid 9, seat 2 and video on give "&id=5&uid=9&seat=2&video=1".
        String params = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + uid + "&seat=" + seat;
        if (isVideoPlaying) {
            params += "&video=1";
        }
        String url = ApiUtils.getApiRoomStartTalk(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(activity, response)) {
                        TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                        RoomManager roomManager = RoomController.getInstance().getRoomManager();
                        if (roomManager != null) {
                            roomManager.setStreamId(talkUserList.getStream_id());
                        }
                        // The requested seat is recorded as soon as the server accepts, without
                        // checking that the returned list contains it. Mute is read from that
                        // seat's entry and defaults to 0.
                        BaseRoomHelper.this.seat = seat;
                        int mute = 0;
                        if (talkUserList != null) {
                            setMicList(talkUserList);
                            List<TalkUserList.SeatData> seat_list_data = talkUserList.getSeat_list_data();
                            if (seat_list_data != null) {
                                for (TalkUserList.SeatData seatData : seat_list_data) {
                                    if (seatData.getSeat() == BaseRoomHelper.this.seat) {
                                        mute = seatData.getMute();
                                        break;
                                    }
                                }
                                // The join happens only when the reply includes a seat list;
                                // without one the seat is stored but the user does not go up.
                                doUpMemberVideo(BaseRoomHelper.this.seat, mute);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }


    /**
     * request to go on the mic
     *
     * @param room_id
     * @param uid
     */
    public void doRequestMic(final long room_id, final long uid) {
        String params = "&id=" + room_id + "&uid=" + uid;
        String url = ApiUtils.getApiRoomWantTalk(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("ok")) {

                        // A non-blank "msg" from the server replaces the default text. If "msg" is
                        // absent, the default text is kept.
                        String content = activity.getResources().getString(R.string.room_mic_request_send_succ);
                        // optString returns an empty string rather than null for a missing key, so
                        // the null test never matches. In practice, absence falls under the blank
                        // check.
                        if (!(response.optString("msg") == null || response.optString("msg").trim().isEmpty())) {
                            content = response.optString("msg");
                        }
                        String title = activity.getResources().getString(R.string.room_mic_request_send_succ_title);
                        PopInfoView instance = PopInfoView.getInstance();
                        instance.setText(content).setTitle(title).show(activity);
                        // Moving to ROOM_WANT_TALK makes a later beInvitedMic accept without
                        // prompting. The voice queue label switches to the text it shows while a
                        // request is pending.
                        RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.ROOM_WANT_TALK);

                        if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                            VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                            if (voiceRoomSeatView != null) {
                                voiceRoomSeatView.setTvVoiceUpMicQueueText("正在排麦");
                            }
                        }
                    } else {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        // no_talk shows the message. wait offers to keep waiting (a no-op) or
                        // cancel through cancelRequestMic. need_vip opens RechargeActivity with
                        // pagerPosition 1. in_talk offers to step down through closeUserMic.
                        // Anything else is a long toast.
                        if (err_code.equalsIgnoreCase("no_talk")) {
                            PopInfoView instance = PopInfoView.getInstance();
                            instance.setText(err_msg).show(activity);
                        } else if (err_code.equalsIgnoreCase("wait")) {//In a queue
                            PopConfirmView instance = PopConfirmView.getInstance();
                            String title = activity.getResources().getString(R.string.room_mic_in_request_title);
                            instance.setTitle(title)
                                    .setText(err_msg)
                                    .setYesText(activity.getResources().getString(R.string.room_mic_in_request_continue))
                                    .setNoText(activity.getResources().getString(R.string.room_mic_in_request_cancel))
                                    .setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    })
                                    .setOnNoClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            cancelRequestMic(room_id, uid);
                                        }
                                    }).show(activity);
                        } else if (err_code.equalsIgnoreCase("need_vip")) {
                            PopConfirmView instance = PopConfirmView.getInstance();
                            String title = activity.getResources().getString(R.string.room_mic_in_request_title);
                            instance.setTitle(title)
                                    .setText(err_msg)
                                    .setYesText(activity.getResources().getString(R.string.room_mic_request_full_ok))
                                    .setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(activity, RechargeActivity.class);
                                            intent.putExtra("pagerPosition", 1);
                                            activity.startActivity(intent);
                                        }
                                    })
                                    .show(activity);
                        } else if (err_code.equalsIgnoreCase("in_talk")) {//already on the mic
                            PopConfirmView instance = PopConfirmView.getInstance();
                            String title = activity.getResources().getString(R.string.room_mic_query_down_title);
                            instance.setTitle(title)
                                    .setText(activity.getResources().getString(R.string.room_mic_query_down))
                                    .setYesText(activity.getResources().getString(R.string.room_mic_down))
                                    .setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Goes through RoomController's helper rather than
                                            // this instance, so the removal uses the seat held by
                                            // the controller's helper.
                                            RoomController.getInstance().getBaseRoomHelper().closeUserMic(uid);
                                        }
                                    }).show(activity);
                        } else {
                            ToastUtils.getInstance().showToast(activity, err_msg, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * cancel the mic request
     *
     * @param room_id
     * @param uid
     */
    private void cancelRequestMic(long room_id, long uid) {
        String params = "&id=" + room_id + "&uid=" + uid;
        String url = ApiUtils.getApiRoomEndWantTalk(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // On success the list is updated, the state returns to STATE_UNKNOWN and the
                    // voice queue label is restored. A server error leaves the pending state as it
                    // was.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                        if (talkUserList != null) {
                            Log.e("cancelRequestMic", "getMicList want_count:" + talkUserList.getWant_talk_user_count());
                            RoomController.getInstance().getBaseRoomHelper().setMicList(talkUserList);
                        }
                        RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.STATE_UNKNOWN);

                        if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                            VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                            if (voiceRoomSeatView != null) {
                                voiceRoomSeatView.setTvVoiceUpMicQueueText("排麦");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * anchor agrees to the audience
     */
    public void agreeUserMic(final long id) {
        // created_from=agree is added so the server handles the start-talk call as an anchor
        // approval for uid id.
        String params = "&id=" + RoomController.getInstance().getRoomManager().getRoomId() + "&uid=" + id + "&created_from=agree";
        String url = ApiUtils.getApiRoomStartTalk(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(activity, response)) {
                        TalkUserList talkUserList = JSON.parseObject(response.toString(), TalkUserList.class);
                        if (talkUserList != null) {
                            Log.e("agreeUserMic", "getMicList want_count:" + talkUserList.getWant_talk_user_count());
                            setMicList(talkUserList);
                            // In voice rooms the online dialog's pending list is refreshed from
                            // the reply, so the approved user drops out of it.
                            if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                                VoiceRoomOnlineDialog.getInstance().updateWantTalkUser(talkUserList.getWant_talk_user());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        // Single attempt with no retries, like the other start-talk calls.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }


    /**
     * the anchor side opens the queue
     */
    public void openQueue() {
        final RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Without a RoomManager nothing is sent. The local queue flag becomes 1 only after the
        // server accepts, and only voice rooms update the seat view.
        if (roomManager != null) {
            String params = "&id=" + roomManager.getRoomId();
            String url = ApiUtils.getApiRoomOpenQueue(params);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (!MySingleton.showErrorCode(activity, response)) {
                            RoomManager roomManager = RoomController.getInstance().getRoomManager();
                            if (roomManager != null) {
                                RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
                                if (roomStateInfo != null) {
                                    roomStateInfo.setQueue(1);
                                }
                            }

                            if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                                VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                                if (voiceRoomSeatView != null) {
                                    voiceRoomSeatView.openQueue();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MySingleton.showVolleyError(activity, error);
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
            MySingleton.getInstance().addToRequestQueue(jsonRequest);
        }
    }

    /**
     * the anchor side closes the queue
     */
    public void closeQueue() {
        final RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Mirror of openQueue: without a RoomManager nothing is sent, and on success the flag
        // becomes 0 and the voice seat view closes the queue.
        if (roomManager != null) {
            String params = "&id=" + roomManager.getRoomId();
            String url = ApiUtils.getApiRoomCloseQueue(params);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (!MySingleton.showErrorCode(activity, response)) {
                            RoomManager roomManager = RoomController.getInstance().getRoomManager();
                            if (roomManager != null) {
                                RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
                                if (roomStateInfo != null) {
                                    roomStateInfo.setQueue(0);
                                }
                            }

                            if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
                                VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
                                if (voiceRoomSeatView != null) {
                                    voiceRoomSeatView.closeQueue();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MySingleton.showVolleyError(activity, error);
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
            MySingleton.getInstance().addToRequestQueue(jsonRequest);
        }
    }

    /**
     * user goes on the mic: show the big view and start publishing
     *
     * @param seat position of the microphone user
     */
    public void upUserMic(int seat) {
        // The seat is stored first. The big view is shown only for a live, non-finishing activity,
        // and then the controller's helper joins with the default mic rule.
        this.seat = seat;

        if (activity != null && !activity.isFinishing()) {
            BaseWidgetsHelper baseWidgetsHelper = RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper();
            baseWidgetsHelper.getVlBigView().setVisibility(View.VISIBLE);
        }
        RoomController.getInstance().getBaseRoomHelper().upMemberVideo();
    }

    //live common
    public void upMemberVideo() {
        // The mic opens on joining a live room and stays closed on joining a voice room.
        upMemberVideo(!RoomController.getInstance().isVoice());//needs to be determined by the type
    }

    //live common
    public void upMemberVideo(boolean isOpenMic) {
        // Joins the stream and sets ROOM_TALK before the views change, so later checks in
        // doUpMemberVideo see the user as talking.
        RoomController.getInstance().getRoomManager().joinLive();

        RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.ROOM_TALK);
        if (ROOM_TYPE_VOICE.equals(RoomController.getInstance().getRoomManager().getRoomType())) {
            VoiceRoomSeatView voiceRoomSeatView = getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView();
            if (voiceRoomSeatView != null) {
                voiceRoomSeatView.setTvVoiceUpMicQueueText("正在麦上");
            }
        } else {
            // In live rooms the mic checkbox is set to checked whatever isOpenMic is; the engine
            // mic then follows isOpenMic.
            getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().hideConnect();// hide the connect button
            onMicChecked(true);
        }
        toggleMic(isOpenMic);
        bOnMic = true;
        onOnMic(bOnMic);
    }

    /**
     * user video, start
     *
     * @param seat
     */
    public void startVideo(final int seat) {
        final RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Without a RoomManager it only shows a failure toast and sends nothing.
        if (roomManager == null) {
            ToastUtils.getInstance().showToast(activity, "开启视频失败");
            return;
        }
        String params = "&id=" + roomManager.getRoomId() + "&uid=" + PreferenceManager.getInstance().getUserId() + "&seat=" + seat;
        String url = ApiUtils.getApiRoomStartVideo(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The camera starts locally only after the server accepts. The seat's video
                    // icon and the beauty control are then shown, and voice rooms hide the
                    // background. isVideoPlaying is set only on this path.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        RoomManager roomManager = RoomController.getInstance().getRoomManager();
                        if (roomManager != null) {
                            roomManager.startVideo();
                            if (roomManager.isVoiceRoom()) {
                                getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().changeMyVideoIcon(seat, true);
                                getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setBeautyVoice(View.VISIBLE);
                                hideVoiceRoomBG();
                            } else {
                                getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setBeauty(View.VISIBLE);
                                getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().changeMyVideoIcon(seat, true);
                            }
                            isVideoPlaying = true;
                        } else {
                            ToastUtils.getInstance().showToast(activity, "开启视频失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * user video, close
     *
     * @param seat
     */
    public void endVideo(final int seat) {
        final RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // Without a RoomManager it only shows a failure toast.
        if (roomManager == null) {
            ToastUtils.getInstance().showToast(activity, "关闭视频失败");
            return;
        }
        //no video stream is playing, show the background
        String currentPlayingVideoStreamID = roomManager.getCurrentPlayingVideoStreamID();
        if (TextUtils.isEmpty(currentPlayingVideoStreamID)) {
            showVoiceRoomBG();
        }
        // Video is stopped locally and the flag cleared before the server is told, so a failed
        // request does not bring the video back.
        roomManager.endVideo();
        if (roomManager.isVoiceRoom()) {
            getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().changeMyVideoIcon(seat, false);
            getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().setBeautyVoice(View.GONE);
        } else {
            getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().setBeauty(View.GONE);
            getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().changeMyVideoIcon(seat, false);
        }

        isVideoPlaying = false;

        String params = "&id=" + roomManager.getRoomId() + "&uid=" + PreferenceManager.getInstance().getUserId() + "&seat=" + seat;
        String url = ApiUtils.getApiRoomEndVideo(params);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    MySingleton.showErrorCode(activity, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(activity, error);
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonRequest);
    }

    public void showVoiceRoomBG() {
        VoiceRoomPresenter voiceRoomPresenter = getVoiceRoomPresenter();
        // Skipped when no voice presenter has been created yet.
        if (voiceRoomPresenter != null) {
            voiceRoomPresenter.showBG();
        }
    }

    public void hideVoiceRoomBG() {
        VoiceRoomPresenter voiceRoomPresenter = getVoiceRoomPresenter();
        if (voiceRoomPresenter != null) {
            getVoiceRoomPresenter().hideBG();
        }
    }

    /**
     * video gift, open an effect
     */
    public void startVideoEffect(Context context, GiftModel giftModel) {
        // Stickers are only applied when the beauty SDK is enabled and the current user is the
        // anchor; audiences ignore video gifts here.
        if (MyApplication.wtEnabled && RoomController.getInstance().isAnchor()) {
            setVideoEffect(giftModel.getGift_id());
        }
    }

    /**
     * set video effect
     *
     * @param gid
     */
    public void setVideoEffect(final int gid) {
        // The gift's resource file is checked or fetched first. On completion the gift id goes to
        // the handler as arg1, so the sticker is applied on the handler's thread. A download error
        // does nothing.
        ResourceHelper.getInstance().checkOneResourceFile(gid + "", new ResourceHelper.IDownloadRes() {
            @Override
            public void DownloadFinish() {
                Message msg = Message.obtain();
                msg.what = MESSAGE_WHAT_SET_VIDEO_EFFECT;
                msg.arg1 = gid;
                handler.sendMessage(msg);
            }

            @Override
            public void DownloadError() {

            }
        });
    }

    /**
     * publisher quality updates,
     * in the voice room the seat view handles it, in the live room the mic list animation is updated
     *
     * @param streamID
     */
    public void publishQualityUpdate(String streamID) {
        // Voice rooms delegate to the seat view when it exists. Live rooms match the stream
        // against the stored seat list.
        if (RoomController.getInstance().isVoice()) {
            if (getVoiceRoomPresenter() != null && getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
                getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().publishQualityUpdate(streamID);
            }
        } else {
            publishMicUpdateForSeat(streamID);
        }
    }

    private void publishMicUpdateForSeat(String streamID) {
        // A user id equal to the room id is treated as the anchor, whose mic is forced on if it is
        // off.
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(RoomController.getInstance().getRoomManager().getRoomId())) {
            //the anchor is not in the seat list
            if (!isMicOn()) {
                toggleMic(true);
            }
        } else {
            TalkUserList micList = getMicList();
            if (micList != null) {
                List<TalkUserList.SeatData> seat_list_data = micList.getSeat_list_data();
                if (seat_list_data != null) {
                    // A publishing stream found among the seats animates that seat's mic bar and
                    // stops. If no seat matches, the mic is turned off. With no stored list or
                    // seat data nothing happens.
                    for (TalkUserList.SeatData seatData : seat_list_data) {
                        if (streamID.equals(seatData.getStream_id())) {
                            getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().updateAnimation(seatData, true);//animation on the microphone bar
                            return;
                        }
                    }
                    toggleMic(false);
                }
            }
        }
    }

    /**
     * play quality update, playback stream volume update
     *
     * @param streamID
     */
    public void playQualityUpdate(String streamID) {
        if (RoomController.getInstance().isVoice()) {
            if (getVoiceRoomPresenter() != null && getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
                getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().playQualityUpdate(streamID);
            }
        } else {
            playVolumeUpdateForSeat(streamID);
        }
    }

    private void playVolumeUpdateForSeat(String streamID) {
        // The host stream always plays at volume 100, and a stream matching a seat animates its
        // bar and also plays at 100.
        if (streamID.equals(RoomController.getInstance().getRoomManager().getHostStreamId())) {
            RoomController.getInstance().getRoomManager().setPlayVolume(100, streamID);
        } else {
            TalkUserList micList = getMicList();
            if (micList != null) {
                List<TalkUserList.SeatData> seat_list_data = micList.getSeat_list_data();
                if (seat_list_data != null) {
                    for (TalkUserList.SeatData seatData : seat_list_data) {
                        if (streamID.equals(seatData.getStream_id())) {
                            getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().updateAnimation(seatData, false);//animation on the microphone bar
                            RoomController.getInstance().getRoomManager().setPlayVolume(100, streamID);
                            return;
                        }
                    }
                    // A stream with neither match is logged and muted at volume 0. Without a
                    // stored list or seat data its volume is left unchanged.
                    MqttReceiver.getInstance().showLogMsg("BaseRoomHelper setVolume:'0'\nstreamID:" + streamID);
                    RoomController.getInstance().getRoomManager().setPlayVolume(0, streamID);
                }
            }
        }
    }

    /**
     * Back button handling.
     *
     * @return if you handle yourself, return true. If you hand it to the system, return false.
     */
    public boolean onBackPressed() {
        // No null check: a RoomManager must exist. The type comparison ignores case, and false
        // means the system handles back.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (ROOM_TYPE_LIVE.equalsIgnoreCase(roomManager.getRoomType())) {
            LiveRoomPresenter liveRoomPresenter = getLiveRoomPresenter();
            if (liveRoomPresenter != null) {
                return liveRoomPresenter.onBackPressed();
            }
        } else if (ROOM_TYPE_VOICE.equalsIgnoreCase(roomManager.getRoomType())) {
            VoiceRoomPresenter voiceRoomPresenter = getVoiceRoomPresenter();
            if (voiceRoomPresenter != null) {
                return voiceRoomPresenter.onBackPressed();
            }
        }
        return false;
    }

    /**
     * finish the room activity and keep the room in a floating window.
     *
     * @return
     */
    public boolean finishActivity() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            // The room's avatar is copied to the floating layer before the activity goes away.
            RoomStateInfo roomStateInfo = roomManager.getRoomStateInfo();
            if (roomStateInfo != null) {
                FloatingLayer.ImageUrl = roomStateInfo.getAvatar();
            }
        }
        RoomController.getInstance().setNeedFloat(true);
        // onClose(false) skips logout, roomOut and unsubscribe, so the room session keeps running
        // behind the floating window while local widgets are released.
        onClose(false);
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
        // Always returns true, even when no activity was attached.
        setActivity(null);
        return true;
    }

    public void onClose() {
        onClose(true);
    }

    /**
     * after exiting the room, clean up the resources manually.
     */
    public void onClose(boolean isEnd) {
        if (isEnd) {
            // Full teardown starts with fresh maps and the video flag reset, then the engine
            // logout and view release.
            new_talk_map = new HashMap<>();
            old_talk_map = new HashMap<>();
            seat_map = new HashMap<>();

            isVideoPlaying = false;

            RoomController.getInstance().getRoomManager().logoutRoom();
            RoomController.getInstance().getRoomManager().releaseViewLive();

            unsubscribe();
            // roomOut must run before the state reset below, because it sends the current state
            // type as created_in_action.
            roomOut();

            RoomController.getInstance().getRoomManager().setRoomStateType(RoomStateType.STATE_UNKNOWN);

            // Message lists are destroyed only on full exit; the floating path keeps them.
            if (getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList() != null) {
                getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList().onDestroy();
            }
            if (getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList() != null) {
                getVoiceRoomPresenter().getWidgetsHelper().getRoomMessageList().onDestroy();
            }
        }
        // Music, gift queues, user list, motion view, danmu, luxury banner, horn view, executor
        // and widget helper are released on both paths. shutdownNow also interrupts running tasks.
        MusicManager.getInstance().stopAll();
        GiftEffectMusicManager.getInstance().stopAll();
        RoomGiftsManager.getInstance().clear();
        if (getLiveRoomPresenter().getWidgetsHelper().getRoomUserList() != null) {
            getLiveRoomPresenter().getWidgetsHelper().getRoomUserList().clearData();
        }
        if (getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView() != null) {
            getVoiceRoomPresenter().getWidgetsHelper().getVoiceRoomSeatView().resetMotionView();
        }

        if (getLiveRoomPresenter().getWidgetsHelper().getDanmuControl() != null) {
            getLiveRoomPresenter().getWidgetsHelper().getDanmuControl().destroy();
        }
        if (getLiveRoomPresenter().getWidgetsHelper().getRoomLuxuryPaodaoView() != null) {
            getLiveRoomPresenter().getWidgetsHelper().getRoomLuxuryPaodaoView().destroy();
        }
        if (getLiveRoomPresenter().getWidgetsHelper().getmRoomLaba() != null) {
            getLiveRoomPresenter().getWidgetsHelper().getmRoomLaba().destroy();
        }
        if (getLiveRoomPresenter().getWidgetsHelper().getmExecutorService() != null) {
            getLiveRoomPresenter().getWidgetsHelper().getmExecutorService().shutdownNow();
        }
        if (getLiveRoomPresenter().getWidgetsHelper().getRoomActivityList() != null) {
            getLiveRoomPresenter().getWidgetsHelper().setRoomActivityList(null);
        }
        if (getLiveRoomPresenter().getWidgetsHelper() != null) {
            getLiveRoomPresenter().getWidgetsHelper().onDestroy();
        }

        if (isEnd) {
            // The close flag is set only on full exit and is cleared again by the next setActivity
            // with an activity.
            RoomController.getInstance().setClose(true);
        }
    }

    //video effect
    private void updateVideoEffect75(int gid, boolean changeGift) {
        //face stickers
        if (changeGift || System.currentTimeMillis() - videoEffectTimeStamp75 > VIDEO_EFFECT_TIME_DURATION) {
            // A sticker is applied when the gift counts as a change or the group's last start is
            // more than 8 s old. For example, gift 75 at t=0 and again at t=3 s keeps the sticker,
            // but moves the close timer to t=11 s.
            videoEffectGiftId = gid;
            String videoEffectName = ResourceHelper.getInstance().getEffectName(gid);

            WTBeautyController beautyController = getBaseRoomPresenter().getWidgetsHelper().getWtBeautyController();
            if (beautyController != null) {
                beautyController.onStickerChanged(gid, videoEffectName);
            }
        }

        // Send messages to recover when the delay ends.
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);

        videoEffectTimeStamp75 = System.currentTimeMillis();
    }

    //video effect
    private void updateVideoEffect6(int gid, boolean changeGift) {
        //face stickers
        if (changeGift || System.currentTimeMillis() - videoEffectTimeStamp6 > VIDEO_EFFECT_TIME_DURATION) {
            // Same rule as group 75, timed by the gift 6 stamp.
            videoEffectGiftId = gid;
            String videoEffectName = ResourceHelper.getInstance().getEffectName(gid);
            WTBeautyController beautyController = getBaseRoomPresenter().getWidgetsHelper().getWtBeautyController();
            if (beautyController != null) {
                beautyController.onStickerChanged(gid, videoEffectName);
            }
        }
        // Send messages to recover when the delay ends.
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);
        videoEffectTimeStamp6 = System.currentTimeMillis();
    }

    //video effect
    private void updateVideoEffect67(int gid, boolean changeGift) {
        //face stickers
        if (changeGift || System.currentTimeMillis() - videoEffectTimeStamp67 > VIDEO_EFFECT_TIME_DURATION) {
            // Same rule as group 75, timed by the gift 67 stamp.
            videoEffectGiftId = gid;
            String videoEffectName = ResourceHelper.getInstance().getEffectName(gid);
            WTBeautyController beautyController = getBaseRoomPresenter().getWidgetsHelper().getWtBeautyController();
            if (beautyController != null) {
                beautyController.onStickerChanged(gid, videoEffectName);
            }
        }

        // Send messages to recover when the delay ends.
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);

        videoEffectTimeStamp67 = System.currentTimeMillis();
    }

    //video effect
    private void updateVideoEffect(int gid, boolean changeGift) {
        //face stickers
        if (changeGift || System.currentTimeMillis() - videoEffectTimeStamp > VIDEO_EFFECT_TIME_DURATION) {
            // Shared path for every other gift id, timed by one common stamp.
            videoEffectGiftId = gid;
            String videoEffectName = ResourceHelper.getInstance().getEffectName(gid);
            WTBeautyController beautyController = getBaseRoomPresenter().getWidgetsHelper().getWtBeautyController();
            if (beautyController != null) {
                beautyController.onStickerChanged(gid, videoEffectName);
            }
        }

        // Send messages to recover when the delay ends.
        handler.removeMessages(MESSAGE_DELAY_CLOSE_EFFECT);
        handler.sendEmptyMessageDelayed(MESSAGE_DELAY_CLOSE_EFFECT, VIDEO_EFFECT_TIME_DURATION);
        videoEffectTimeStamp = System.currentTimeMillis();
    }

//---------------------------------------------------Inner class begins---------------------------------------------------

    class MyHandler extends Handler {
        /**
         * Runs on the Looper of the thread that built the helper, so sticker and dialog changes
         * happen there.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_DELAY_CLOSE_EFFECT:
                    // Calls onStickerChanged with an empty name, then asks the beauty dialog, if
                    // one exists, to recover its effect.
                    WTBeautyController beautyController = getBaseRoomPresenter().getWidgetsHelper().getWtBeautyController();
                    if (beautyController != null) {
                        beautyController.onStickerChanged("");
                    }
                    BeautyDialogFragment beautyDialogFragment = getBaseRoomPresenter().getWidgetsHelper().getBeautyDialogFragment();
                    if (beautyDialogFragment != null) {
                        beautyDialogFragment.recoverEffect();
                    }
                    break;
                case MESSAGE_WHAT_SET_VIDEO_EFFECT:
                    int gid = msg.arg1;//gift id
                    boolean changeGift = false;
                    // A different id counts as a change at once if it is 75. Other ids count only
                    // once more than 8 s have passed since the last 75. For example, gift 6 at t=5
                    // s after a 75 at t=0 is not a change, so updateVideoEffect6 applies it only
                    // if its own stamp is over 8 s old.
                    if (videoEffectGiftId != gid) {//the ID is not equal to the current id.
                        if (gid == 75) {
                            changeGift = true;
                        } else {
                            if (System.currentTimeMillis() - videoEffectTimeStamp75 > VIDEO_EFFECT_TIME_DURATION) {
                                changeGift = true;
                            }
                        }
                    }
                    if (gid == 75) {
                        updateVideoEffect75(gid, changeGift);
                    } else if (gid == 6) {
                        updateVideoEffect6(gid, changeGift);
                    } else if (gid == 67) {
                        updateVideoEffect67(gid, changeGift);
                    } else {
                        updateVideoEffect(gid, changeGift);
                    }
                    break;
                case MESSAGE_WHAT_DELAY_CLOSE_INVITE_DIALOG:// close the invite dialog after the delay
                    // Closes a prompt nobody answered and clears the reference so the next invite
                    // can open one.
                    if (invite_dialog != null) {
                        invite_dialog.close(activity);
                        invite_dialog = null;
                    }
                    break;
            }
        }
    }


    /**
     * onSuccess receives the parsed room state. onFail receives the raw reply for any non-ok
     * status, after startEnterRoom's own handling. A network error calls neither.
     */
    public interface RoomInCallback {
        void onSuccess(RoomStateInfo roomStateInfo);

        void onFail(JSONObject response);
    }

}
