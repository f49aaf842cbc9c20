/*
 * Draws and drives the voice room's seat panel: the owner's avatar with notice, rank, score and
 * queue controls, plus eight guest seats, each with an avatar, a name, badges, mute and video
 * icons and a speaking ring. A new seat list enters through updateMicList and setTalkList. They
 * rebuild the seat-to-user map, redraw only what changed, and keep seat_map as the record that
 * every click, long-press and menu handler reads. Taps open pop-up menus whose actions either send
 * Volley requests or hand off to the room helper and room manager held by RoomController. Speaking
 * rings run as self-reposting Handler messages that poll sound levels once a second and hide a
 * ring 1.5 s after the last loud sample; they end only when removed, when release is called, or
 * when the handler's room checks fail.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.Room_User_Info;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.activity.RoomFansListActivity;
import com.pelvonor.chat.modules.chatroom.fragment.VoiceRoomNoticeDialogFragment;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomMotionEntity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.protect.ProtectActivity;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as both click and long-click listener for itself. onClick receives only the owner's video
 * icon and onLongClick receives the eight seats, while short seat taps go through the filtered
 * noDoubleClickListener instead.
 */
public class VoiceRoomSeatView extends CustomBaseViewRelative implements View.OnClickListener, View.OnLongClickListener {
    public static final String TAG = VoiceRoomSeatView.class.getSimpleName();

    private TextView tv_integral;
    private RelativeLayout rl_voice_up_mic_queue;
    private SimpleDraweeView civ_voice_host_avatar;
    private SimpleDraweeView civ_voice_host_leave;
    private ImageView iv_voice_host_anim;//麦上身份粒子框
    private TextView tv_voice_host_name;
    private TextView tv_host_leave;
    private TextView tv_voice_notice;
    private TextView tv_voice_up_mic_queue;
    private LinearLayout linear_horn;
    private ImageView iv_horn;
    private TextView tv_rank;
    private LinearLayout linear_rank_integral;
    private ImageView iv_host_video_icon;//开启按钮
    private VoiceRoomMotionView voice_host_motion;
    /**
     * Seat containers looked up in initView. getSeatView maps seat numbers 1 to 8 onto them, and
     * every per-seat child view (avatar, name, badges, icons, motion view) is found inside one of
     * these by id.
     */
    private View seat1;
    private View seat2;
    private View seat3;
    private View seat4;
    private View seat5;
    private View seat6;
    private View seat7;
    private View seat8;

    /**
     * Created by initClickListener, which initView calls before passing this field to
     * setOnClickListener. If the order were reversed, the views would be given null and short taps
     * would do nothing.
     */
    private NoDoubleClickListener noDoubleClickListener;
    /**
     * Last owner presence passed to setMasterOnline; the leave overlay and its text are shown or
     * hidden to match it.
     */
    private boolean is_master_online;
    /**
     * Filled from RoomStateInfo in init and stays 0 until then. It is compared with the current
     * user id to pick owner-only branches, and it is sent as id or created_in_id in every request
     * this view makes.
     */
    private long room_id;
    private String room_notice;
    private String room_background;

    /**
     * Sound-level threshold. A sample strictly above 5.0 starts or extends a speaking ring; a
     * sample at or below it changes nothing and lets the pending cancel message hide the ring.
     */
    private static final float SOUND_LEVEL = 5.0f;
    /**
     * Every polling loop reposts itself after this many ms. Because it is shorter than the 1500 ms
     * cancel delay, a speaker who is loud on each sample keeps the ring on without gaps.
     */
    private static final int REFRESH_ANIM_INTERVAL = 1000;// 定时刷新动画间隔

    /**
     * One message code covers whichever seat the current user is on. publishQualityUpdateForSeat
     * removes it before posting again, so at most one own-seat loop is pending.
     */
    private static final int MESSAGE_PUBLISH_QUALITY_UPDATE = 100; // 上麦动画

    /**
     * Play-loop codes equal seat + 100, so seat 1 gives 101 and seat 8 gives 108.
     * playQualityUpdateForSeat and refreshVoiceAnim build them by that sum rather than naming
     * these constants, so the numbering here must stay in step.
     */
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_1 = 101;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_2 = 102;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_3 = 103;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_4 = 104;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_5 = 105;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_6 = 106;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_7 = 107;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_8 = 108;
    /**
     * Cancel codes equal seat + 200, so seat 3 gives 203. The handler subtracts 200 to recover the
     * seat, and updateSeatMicStatus removes the same sum when a ring is cleared early.
     */
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1 = 201;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_2 = 202;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_3 = 203;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_4 = 204;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_5 = 205;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_6 = 206;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_7 = 207;
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_8 = 208;
    /**
     * Host counterpart of the seat cancel codes. Both the owner's publish loop and the host play
     * loop schedule it.
     */
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST = 211;
    /**
     * Delay before a cancel message clears a ring. Each loud sample removes and reposts the
     * cancel, so the ring hides 1.5 s after the last loud sample: loud at 0 s and 1 s, quiet at 2
     * s, hidden at 2.5 s.
     */
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED = 1500; // 闪动的持续时间
    /**
     * Host play loop, started by playQualityUpdate when the playing stream is the host stream.
     */
    private static final int MESSAGE_PLAY_QUALITY_UPDATE_HOST = 111;
    /**
     * Owner's own publish loop, started by publishQualityUpdateForHost while the owner's mic is
     * on.
     */
    private static final int MESSAGE_PUBLISH_QUALITY_UPDATE_HOST = 110;

    /**
     * Made with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds this view. Every ring update therefore runs on that thread.
     */
    private MyHandler handler = new MyHandler();

    public VoiceRoomSeatView(Context context) {
        super(context);
    }

    public VoiceRoomSeatView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Maps seat number to the user on it and is rebuilt on every setTalkList call. This map,
     * old_talk_map and seat_map are taken from the room helper's getters while this view is
     * constructed, so RoomController must already hold a helper by then.
     */
    private Map<Integer, TalkUserList.TalkUser> new_talk_map = getNewTalkMap();//实时更新的数据，确保数据实时性
    /**
     * Copy of new_talk_map made at the end of setTalkList. setUpdateSeatInfo compares against it
     * so that only changed names, avatars and badges are redrawn, even when one message leaves a
     * field out.
     */
    private Map<Integer, TalkUserList.TalkUser> old_talk_map = getOldTalkMap();//刷新字段时用，防止因某个字段在一次mqtt信息没返回而取不到值
    /**
     * Maps seat number to the seat data last accepted by setTalkList. A seat's uid is forced to 0
     * when its user data is missing or incomplete. Taps, long-presses, menus, video toggles and
     * the speaking loops all read this map.
     */
    private Map<Integer, TalkUserList.SeatData> seat_map = getSeatMap();
    /**
     * Change flags shared between setTalkList, setUpdateSeatInfo and updateSeat. updateSeat clears
     * each flag once it has redrawn that part; isUpdateUid forces a full redraw of the seat.
     */
    private boolean isUpdateUid = false;
    private boolean isUpdateNickname = false;
    private boolean isUpdateAvatar = false;
    private boolean isUpdateVipData = false;
    private boolean isUpdateWardData = false;

    /**
     * Looks up every child view, sizes the seats, wires the listeners and marks the owner online
     * when the current user owns the room. The lookups must come first, because setIvMicLayout and
     * the listener setup dereference these fields.
     */
    @Override
    protected void initView() {
        iv_host_video_icon = (ImageView) findViewById(R.id.iv_host_video_icon);
        voice_host_motion = (VoiceRoomMotionView) findViewById(R.id.voice_host_motion);
        iv_voice_host_anim = (ImageView) findViewById(R.id.iv_voice_host_anim);
        civ_voice_host_avatar = (SimpleDraweeView) findViewById(R.id.civ_voice_host_avatar);
        civ_voice_host_leave = (SimpleDraweeView) findViewById(R.id.civ_voice_host_leave);
        tv_host_leave = (TextView) findViewById(R.id.tv_host_leave);
        tv_voice_host_name = (TextView) findViewById(R.id.tv_voice_host_name);
        tv_voice_notice = (TextView) findViewById(R.id.tv_voice_notice);
        linear_horn = (LinearLayout) findViewById(R.id.linear_horn);
        iv_horn = (ImageView) findViewById(R.id.iv_horn);
        rl_voice_up_mic_queue = (RelativeLayout) findViewById(R.id.rl_voice_up_mic_queue);
        tv_voice_up_mic_queue = (TextView) findViewById(R.id.tv_voice_up_mic_queue);
        linear_rank_integral = (LinearLayout) findViewById(R.id.ll_rank_integral);
        tv_rank = (TextView) findViewById(R.id.tv_rank);
        tv_integral = (TextView) findViewById(R.id.tv_integral);
        seat1 = findViewById(R.id.seat1);
        seat2 = findViewById(R.id.seat2);
        seat3 = findViewById(R.id.seat3);
        seat4 = findViewById(R.id.seat4);
        seat5 = findViewById(R.id.seat5);
        seat6 = findViewById(R.id.seat6);
        seat7 = findViewById(R.id.seat7);
        seat8 = findViewById(R.id.seat8);

        // Each seat's mic square is one fifth of the screen width: 1080 px gives a 216 px square.
        // setIvMicLayout also uses that width to cap the seat name.
        int screen_width = OtherUtils.getScreenWidth(context);
        int mic_layout_width = (screen_width / 5);
        setIvMicLayout(mic_layout_width);

        // Must run before the setOnClickListener calls below, since they pass the current value of
        // noDoubleClickListener.
        initClickListener();
        seat1.setOnClickListener(noDoubleClickListener);
        seat2.setOnClickListener(noDoubleClickListener);
        seat3.setOnClickListener(noDoubleClickListener);
        seat4.setOnClickListener(noDoubleClickListener);
        seat5.setOnClickListener(noDoubleClickListener);
        seat6.setOnClickListener(noDoubleClickListener);
        seat7.setOnClickListener(noDoubleClickListener);
        seat8.setOnClickListener(noDoubleClickListener);

        // Long presses go to this class's onLongClick and are not filtered for double taps.
        seat1.setOnLongClickListener(this);
        seat2.setOnLongClickListener(this);
        seat3.setOnLongClickListener(this);
        seat4.setOnLongClickListener(this);
        seat5.setOnLongClickListener(this);
        seat6.setOnLongClickListener(this);
        seat7.setOnLongClickListener(this);
        seat8.setOnLongClickListener(this);

        // Seats are numbered 1 to 8 to match getSeatView. Each video icon gets its own listener
        // that captures the seat number, so clickVideoIcon knows which seat's stream to toggle.
        for (int i = 1; i <= 8; i++) {
            final int seat = i;
            ImageView imgKaiKaiShipin = getSeatImgVideoIcon(seat);
            imgKaiKaiShipin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickVideoIcon(seat);
                }
            });
        }
        // The owner's video icon is handled by this class's onClick without the double-tap filter.
        // The avatar, queue button and notice text share the filtered listener.
        iv_host_video_icon.setOnClickListener(this);
        civ_voice_host_avatar.setOnClickListener(noDoubleClickListener);
        rl_voice_up_mic_queue.setOnClickListener(noDoubleClickListener);
        tv_voice_notice.setOnClickListener(noDoubleClickListener);

        //如果是房主进入房间，设置自己房间在线
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getRoomId())) {
            setMasterOnline(true);
        }
        //测量麦位与房主头像
        measureView();
    }

    //测量麦位与房主头像
    private void measureView() {
        // measure(0, 0) passes UNSPECIFIED specs of size 0, so each view reports its natural size.
        // A result of 0 is covered by the fixed fallbacks in the two measure getters.
        seat1.measure(0, 0);
        civ_voice_host_avatar.measure(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.voice_room_seat_view;
    }


    /**
     * Builds the filtered tap handler shared by the eight seats, the host avatar, the queue button
     * and the notice text. Every seat branch makes the same three-way choice, driven by that
     * seat's entry in seat_map.
     */
    private void initClickListener() {
        noDoubleClickListener = new NoDoubleClickListener(300) {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    // A seat with no seat_map entry ignores the tap. A closed seat (close == 1)
                    // goes to onCloseSeat, an occupied one (uid != 0) to onSeatClicked, and an
                    // empty one to onEmptySeatClicked. Close is checked first, so a closed seat is
                    // never treated as occupied.
                    case R.id.seat1:
                        if (seat_map.get(1) != null) {
                            if (seat_map.get(1).getClose() == 1) {
                                onCloseSeat(1);
                            } else if (seat_map.get(1).getUid() != 0) {
                                onSeatClicked(1);
                            } else {
                                onEmptySeatClicked(1);
                            }
                        }
                        break;
                    case R.id.seat2:
                        if (seat_map.get(2) != null) {
                            if (seat_map.get(2).getClose() == 1) {
                                onCloseSeat(2);
                            } else if (seat_map.get(2).getUid() != 0) {
                                onSeatClicked(2);
                            } else {
                                onEmptySeatClicked(2);
                            }
                        }
                        break;
                    case R.id.seat3:
                        if (seat_map.get(3) != null) {
                            if (seat_map.get(3).getClose() == 1) {
                                onCloseSeat(3);
                            } else if (seat_map.get(3).getUid() != 0) {
                                onSeatClicked(3);
                            } else {
                                onEmptySeatClicked(3);
                            }
                        }
                        break;
                    case R.id.seat4:
                        if (seat_map.get(4) != null) {
                            if (seat_map.get(4).getClose() == 1) {
                                onCloseSeat(4);
                            } else if (seat_map.get(4).getUid() != 0) {
                                onSeatClicked(4);
                            } else {
                                onEmptySeatClicked(4);
                            }
                        }
                        break;
                    case R.id.seat5:
                        if (seat_map.get(5) != null) {
                            if (seat_map.get(5).getClose() == 1) {
                                onCloseSeat(5);
                            } else if (seat_map.get(5).getUid() != 0) {
                                onSeatClicked(5);
                            } else {
                                onEmptySeatClicked(5);
                            }
                        }
                        break;
                    case R.id.seat6:
                        if (seat_map.get(6) != null) {
                            if (seat_map.get(6).getClose() == 1) {
                                onCloseSeat(6);
                            } else if (seat_map.get(6).getUid() != 0) {
                                onSeatClicked(6);
                            } else {
                                onEmptySeatClicked(6);
                            }
                        }
                        break;
                    case R.id.seat7:
                        if (seat_map.get(7) != null) {
                            if (seat_map.get(7).getClose() == 1) {
                                onCloseSeat(7);
                            } else if (seat_map.get(7).getUid() != 0) {
                                onSeatClicked(7);
                            } else {
                                onEmptySeatClicked(7);
                            }
                        }
                        break;
                    case R.id.seat8:
                        if (seat_map.get(8) != null) {
                            if (seat_map.get(8).getClose() == 1) {
                                onCloseSeat(8);
                            } else if (seat_map.get(8).getUid() != 0) {
                                onSeatClicked(8);
                            } else {
                                onEmptySeatClicked(8);
                            }
                        }
                        break;
                    case R.id.civ_voice_host_avatar:
                        // When the owner taps their own avatar they get the host settings menu;
                        // anyone else gets the gift, ProtectActivity and profile menu. room_id is
                        // 0 until init has run, so before that no user id matches.
                        if (room_id == PreferenceManager.getInstance().getUserId())
                            hostOperateHost();
                        else
                            userOperateHost();
                        break;
                    case R.id.rl_voice_up_mic_queue:
                        // When RoomController reports the anchor, the tap does nothing. Anyone
                        // else needs a room helper, a live activity and audio permission, and only
                        // asks for a queue place when not already in ROOM_TALK.
                        if (RoomController.getInstance().isAnchor()) {
                            //标是主播
                        } else {
                            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                            if (baseRoomHelper != null) {
                                Activity activity = baseRoomHelper.getActivity();
                                // The helper's activity is cast to BaseActivity for the permission
                                // check, so the room screen must be one.
                                if (activity != null && RoomController.checkAudioPermissions((BaseActivity) activity)) {
                                    if (RoomController.getInstance().getRoomManager().getRoomStateType() != RoomStateType.ROOM_TALK) {//如果没有在麦上,点击按钮做为排麦
                                        baseRoomHelper.doRequestMic(room_id, PreferenceManager.getInstance().getUserId());
                                    }
                                }
                            }
                        }
                        break;
                    // The notice dialog opens only when the helper's activity is an
                    // AppCompatActivity, because the dialog is shown through its support fragment
                    // manager.
                    case R.id.tv_voice_notice: {
                        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                        if (baseRoomHelper != null) {
                            Activity activity = baseRoomHelper.getActivity();
                            if (activity != null && activity instanceof AppCompatActivity) {
                                VoiceRoomNoticeDialogFragment voiceRoomNoticeDialogFragment = new VoiceRoomNoticeDialogFragment();
                                voiceRoomNoticeDialogFragment.show(((AppCompatActivity) activity).getSupportFragmentManager(), "VoiceRoomNoticeDialogFragment");
                            }
                        }

                    }
                    break;
                }
            }
        };
    }

    /**
     * Sets each seat's mic area to a square of the given side and caps the name text at the same
     * width, so a long name cannot make a seat wider than its square.
     */
    private void setIvMicLayout(int mic_layout_width) {
        for (int i = 1; i <= 8; i++) {
            View mic_layout_view = getSeatView(i).findViewById(R.id.iv_mic_layout);
            ViewGroup.LayoutParams mic_layout_params = mic_layout_view.getLayoutParams();
            mic_layout_params.width = mic_layout_width;
            mic_layout_params.height = mic_layout_width;
            mic_layout_view.setLayoutParams(mic_layout_params);
            TextView tv_mic = getSeatNameText(i);
            tv_mic.setMaxWidth(mic_layout_width);
        }
    }

    /**
     * This getter and the next two reach the room manager through RoomController without a null
     * check, so the manager must exist when they are called. setPlayVolume is the only wrapper
     * here that checks.
     */
    private String getRoomId() {
        return RoomController.getInstance().getRoomManager().getRoomId();
    }

    private RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    private String getHostStreamId() {
        return RoomController.getInstance().getRoomManager().getHostStreamId();
    }

    private void setPlayVolume(int volume, String streamID) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) roomManager.setPlayVolume(volume, streamID);
    }

    /**
     * Loads the static room data from RoomStateInfo and asks for the mic list. When no state is
     * available it does nothing, and room_id keeps its previous value.
     */
    public void init() {
        RoomStateInfo roomStateInfo = this.getRoomStateInfo();
        if (roomStateInfo != null) {
            this.room_id = roomStateInfo.getId();
            this.room_notice = roomStateInfo.getRoom_notice();
            this.room_background = roomStateInfo.getRoom_background();

            initRankAndIntegralView(roomStateInfo);
            // A GiftModel is built only to carry the rank and score through updateRankAndIntegral.
            // That way the first display goes through the same empty and "0" filters as the
            // updates passed in later.
            GiftModel giftModel = new GiftModel();
            giftModel.setRoom_rank(roomStateInfo.getRoom_rank());
            giftModel.setRoom_exp_text(roomStateInfo.getRoom_exp_text());
            updateRankAndIntegral(giftModel);

            // A queue flag of 1 shows the queue button; any other value hides it and resets its
            // label.
            if (roomStateInfo.getQueue() == 1) {
                this.openQueue();
            } else {
                this.closeQueue();
            }
            this.civ_voice_host_avatar.setImageURI(OtherUtils.getFileUrl(roomStateInfo.getAvatar()));
            this.tv_voice_host_name.setText(roomStateInfo.getNickname());
            this.setNotice();
            // Seats are not drawn here. The helper is only asked for the list; updateMicList draws
            // the seats.
            this.getMicList(roomStateInfo.getId());
        }
    }

    /**
     * Returns every seat present in seat_map to the empty look and then empties the map. The next
     * setTalkList therefore takes the first-load path, because the map holds fewer than 8 entries.
     */
    public void clearSeatMap() {
        if (this.seat_map != null) {
            for (Integer seat : this.seat_map.keySet()) {
                removeSeat(seat);
            }
            this.seat_map.clear();
        }
    }

    /**
     * Reads the notice from RoomStateInfo rather than the room_notice field, so it always shows
     * the latest state. After trim, a notice made only of spaces counts as empty.
     */
    public void setNotice() {
        if (tv_voice_notice != null) {
            String roomNotice = getRoomStateInfo().getRoom_notice().trim();
            // The owner always sees the notice row, with a prompt when the notice is empty. The
            // horn animation starts only when there is text.
            if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getRoomId())) {
                if (roomNotice.isEmpty()) {
                    tv_voice_notice.setText("请设置房间话题");
                } else {
                    ((AnimationDrawable) iv_horn.getDrawable()).start();
                    tv_voice_notice.setText(roomNotice);
                }
            } else {
                // Other users see the horn row only when a notice exists; an empty notice hides
                // the whole row.
                if (roomNotice.isEmpty()) {
                    if (linear_horn != null) {
                        linear_horn.setVisibility(View.GONE);
                    }
                } else {
                    if (linear_horn != null) {
                        linear_horn.setVisibility(View.VISIBLE);
                    }
                    ((AnimationDrawable) iv_horn.getDrawable()).start();
                    tv_voice_notice.setText(roomNotice);
                }
            }
        }

    }

    //初始化排行积分的view
    private void initRankAndIntegralView(RoomStateInfo roomStateInfo) {
        // The whole rank and score row hides when show_room_exp is null or "0". Inside a visible
        // row, the rank text also needs show_room_rank to be set and not "0".
        if (roomStateInfo.getShow_room_exp() == null || roomStateInfo.getShow_room_exp().equals("0")) {
            linear_rank_integral.setVisibility(GONE);
        } else {
            linear_rank_integral.setVisibility(VISIBLE);
            if (roomStateInfo.getShow_room_rank() != null && !roomStateInfo.getShow_room_rank().equals("0")) {
                //房间排行显示
                tv_rank.setVisibility(VISIBLE);
            } else {
                tv_rank.setVisibility(GONE);
            }
        }
    }

    //更新排行积分的显示
    public void updateRankAndIntegral(GiftModel rank_entry) {
        // A null, empty or "0" rank leaves the rank on screen unchanged. An accepted value is
        // written back into RoomStateInfo so that later reads match the screen. The score text
        // only needs to be non-empty.
        if (rank_entry.getRoom_rank() != null && !rank_entry.getRoom_rank().isEmpty() && !"0".equals(rank_entry.getRoom_rank())) {
            String room_rank = rank_entry.getRoom_rank();
            tv_rank.setText(room_rank);
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setRoom_rank(room_rank);
            }
        }
        if (rank_entry.getRoom_exp_text() != null && !rank_entry.getRoom_exp_text().isEmpty()) {
            String room_exp_text = rank_entry.getRoom_exp_text();
            tv_integral.setText(room_exp_text);
            RoomStateInfo roomStateInfo = getRoomStateInfo();
            if (roomStateInfo != null) {
                roomStateInfo.setRoom_exp_text(room_exp_text);
            }
        }

    }

    /**
     * Shows the queue button and picks its label. The anchor always gets the plain queue label.
     * Others get the waiting label in ROOM_WANT_TALK, the on-mic label in ROOM_TALK and the plain
     * label otherwise. With no room manager, the label stays as it was.
     */
    public void openQueue() {
        setRlVoiceUpMicQueueVisibility(View.VISIBLE);
        if (RoomController.getInstance().isAnchor()) {
            setTvVoiceUpMicQueueText("排麦");
        } else {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                if (roomManager.getRoomStateType() == RoomStateType.ROOM_WANT_TALK) setTvVoiceUpMicQueueText("正在排麦");
                else if (RoomController.getInstance().getRoomManager().getRoomStateType() == RoomStateType.ROOM_TALK) {
                    setTvVoiceUpMicQueueText("正在麦上");
                } else {
                    setTvVoiceUpMicQueueText("排麦");
                }
            }
        }
    }

    /**
     * Puts the plain queue label back and hides the button.
     */
    public void closeQueue() {
        setTvVoiceUpMicQueueText("排麦");
        setRlVoiceUpMicQueueVisibility(View.GONE);
    }

    /**
     * Both setters are null-guarded, so calls made before initView has found the views are
     * ignored.
     */
    public void setTvVoiceUpMicQueueText(String msg) {
        if (tv_voice_up_mic_queue != null) tv_voice_up_mic_queue.setText(msg);
    }

    public void setRlVoiceUpMicQueueVisibility(int visibility) {
        if (rl_voice_up_mic_queue != null) rl_voice_up_mic_queue.setVisibility(visibility);
    }

    /**
     * Each seat child getter finds its view by id inside the container from getSeatView. A seat
     * number outside 1 to 8 therefore returns seat 1's child.
     */
    public SimpleDraweeView getSeatAvatar(int seat) {
        return (SimpleDraweeView) getSeatView(seat).findViewById(R.id.civ_mic);
    }

    public ImageView getDefaultBackground(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.iv_default);
    }

    public ImageView getSeatStateAnimImg(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.iv_mic_anim);
    }

    public TextView getSeatNameText(int seat) {
        return (TextView) getSeatView(seat).findViewById(R.id.tv_name);
    }

    public ImageView getSeatImgVideoIcon(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.iv_video_icon);
    }

    public ImageView getSeatImgMicCLose(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.iv_mic_close);
    }

    public VoiceRoomMotionView getSeatVoiceMotion(int seat) {
        return (VoiceRoomMotionView) getSeatView(seat).findViewById(R.id.voice_motion);
    }

    public ImageView getSeatShouHu(int seat) {
        return (ImageView) getSeatView(seat).findViewById(R.id.iv_mic_shouhu);
    }

    /**
     * Maps seat numbers 1 to 8 to their containers. Any other number, including -1 or 0, falls
     * back to seat1.
     */
    private View getSeatView(int seat) {
        View mic_view;
        switch (seat) {
            case 1:
                mic_view = seat1;
                break;
            case 2:
                mic_view = seat2;
                break;
            case 3:
                mic_view = seat3;
                break;
            case 4:
                mic_view = seat4;
                break;
            case 5:
                mic_view = seat5;
                break;
            case 6:
                mic_view = seat6;
                break;
            case 7:
                mic_view = seat7;
                break;
            case 8:
                mic_view = seat8;
                break;
            default:
                mic_view = seat1;
                break;
        }
        return mic_view;
    }

    /**
     * Entry point for a new seat list. It refreshes the queue button, updates owner presence for
     * non-owners and redraws the host video icon, then draws the seats. setTalkList may redraw the
     * host icon a second time if it stops a playing stream.
     */
    public void updateMicList(List<TalkUserList.TalkUser> talkUserList, List<TalkUserList.SeatData> seatDataList, boolean is_master_online, boolean is_master_video) {
        if (this.getRoomStateInfo().getQueue() == 1) {
            this.openQueue();
        } else {
            this.closeQueue();
        }
        //自己不是房主时才在这里设置主播是否在线
        if (!TextUtils.equals(String.valueOf(PreferenceManager.getInstance().getUserId()), getRoomId())) {
            setMasterOnline(is_master_online);
        }
        setHostIcon(is_master_online, is_master_video);
        setTalkList(talkUserList, seatDataList, is_master_online, is_master_video);
    }

    /**
     * Shows the owner's video icon only while the owner is online with video on. icon_guanshipin
     * appears when the host stream is playing with no local preview over it, or when the owner
     * views their own published preview; otherwise icon_kaishipin is drawn and the host stream
     * goes to activateVideoPlayStream with false.
     */
    private void setHostIcon(boolean is_master_online, boolean is_master_vidoe) {
        String host_stream_id = getHostStreamId();//主播streamID
        if (is_master_online) {
            if (is_master_vidoe) {
                iv_host_video_icon.setVisibility(View.VISIBLE);
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    boolean isVideoPlaying = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), host_stream_id);//主播是否在播视频
                    if (isVideoPlaying && !roomManager.isShowPublishingVideo()) {
                        iv_host_video_icon.setImageResource(R.drawable.icon_guanshipin);
                    } else if (!isVideoPlaying && roomManager.isShowPublishingVideo() && roomManager.isPublishingVideo() && TextUtils.equals(getRoomId(), String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                        //当前流被暂停预览本地视频
                        iv_host_video_icon.setImageResource(R.drawable.icon_guanshipin);
                    } else {
                        iv_host_video_icon.setImageResource(R.drawable.icon_kaishipin);
                        roomManager.activateVideoPlayStream(host_stream_id, false);
                    }
                }
            } else {
                iv_host_video_icon.setVisibility(View.GONE);
                iv_host_video_icon.setImageResource(R.drawable.icon_kaishipin);
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    boolean is_playing_last = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), host_stream_id);//主播是否在播视频
                    if (is_playing_last) {
                        roomManager.switchVideoPlay(host_stream_id, false);

                    } else {
                        roomManager.activateVideoPlayStream(host_stream_id, false);
                    }
                }
            }
        } else {
            iv_host_video_icon.setVisibility(View.GONE);
            iv_host_video_icon.setImageResource(R.drawable.icon_kaishipin);
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                boolean is_playing_last = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), host_stream_id);//主播是否在播视频
                if (is_playing_last) {
                    roomManager.switchVideoPlay(host_stream_id, false);
                } else {
                    roomManager.activateVideoPlayStream(host_stream_id, false);
                }
            }
        }
    }

    /**
     * Stores presence and sets the leave overlay and its text together: both hidden when online,
     * both shown when offline.
     */
    private void setMasterOnline(boolean is_master_online) {
        this.is_master_online = is_master_online;
        if (is_master_online) {
            civ_voice_host_leave.setVisibility(View.GONE);
            tv_host_leave.setVisibility(View.GONE);
        } else {
            civ_voice_host_leave.setVisibility(View.VISIBLE);
            tv_host_leave.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies a new seat list in a fixed order. It logs the list and rebuilds new_talk_map, then
     * handles each seat: video and mute icons, closed, empty or occupied look, clearing incomplete
     * seats and storing them in seat_map. After the loop it copies old_talk_map, syncs the local
     * mic, stops video when nothing is playing and restarts the speaking loops. If either list is
     * null, nothing happens.
     */
    public void setTalkList(List<TalkUserList.TalkUser> talkUserList, List<TalkUserList.SeatData> seatDataList, boolean is_master_online, boolean is_master_video) {
        if (talkUserList != null && seatDataList != null) {
            // Debug dump with one line per seat, giving its fields and the matching user's
            // nickname. Any exception here is swallowed so that logging can never stop the update.
            try {
                String seatlist = "";
                for (int i = 0; i < seatDataList.size(); i++) {
                    seatlist += " seat:" + seatDataList.get(i).getSeat() + " uid:" + seatDataList.get(i).getUid() + " close:" + seatDataList.get(i).getClose() + " mute:" + seatDataList.get(i).getMute() + " video:" + seatDataList.get(i).getVideo() + " streamId:" + seatDataList.get(i).getStream_id();
                    for (TalkUserList.TalkUser talkUser : talkUserList) {
                        if (seatDataList.get(i).getUid() == talkUser.getId()) {
                            seatlist += " id:" + talkUser.getId() + " nickname:" + talkUser.getNickname();
                            break;
                        }
                    }
                    seatlist += "\n";
                }
                Log.e(TAG, "setTalkList: \n" + seatlist);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Keys each user by the seat whose uid equals their id. The inner break keeps only the
            // first matching seat, and users on no seat are left out. User 7 sitting on seat 3
            // gives an entry 3 → user 7.
            new_talk_map.clear();
            for (int i = 0; i < talkUserList.size(); i++) {
                for (int j = 0; j < seatDataList.size(); j++) {
                    if (talkUserList.get(i).getId() == seatDataList.get(j).getUid()) {
                        new_talk_map.put(seatDataList.get(j).getSeat(), talkUserList.get(i));
                        break;
                    }
                }
            }
            boolean has_video = false;
            boolean has_seat = false;
            for (int i = 0; i < seatDataList.size(); i++) {
                TalkUserList.SeatData seatData = seatDataList.get(i);
                // setVideoIcon both redraws the seat's video icon and reports whether the seat's
                // stream is the one now playing. One such seat is enough to keep video playback
                // running below.
                int seat = seatData.getSeat();
                //设置是否有人在播视频
                boolean video = setVideoIcon(seatData);
                if (video)
                    has_video = true;
                // The mute badge follows the seat's mute flag. It is set before the closed check
                // so a closed seat can hide it below.
                getSeatImgMicCLose(seat).setVisibility(seatData.getMute() == 1 ? View.VISIBLE : View.GONE);
                // A closed seat is cleared first and then shows icon_yyl_fengjin instead of the
                // default background. Only the owner keeps seeing its mute badge, and its motion
                // view is reset without forcing.
                if (seatData.getClose() == 1) {
                    removeSeat(seat);
                    getSeatAvatar(seat).setImageResource(R.drawable.icon_yyl_fengjin);
                    getSeatAvatar(seat).setVisibility(View.VISIBLE);//显示头像
                    getDefaultBackground(seat).setVisibility(View.INVISIBLE);//隐藏麦位默认背景
                    // room_id is cast to int before being compared with the current user id.
                    if ((int) room_id != PreferenceManager.getInstance().getUserId()) {
                        getSeatImgMicCLose(seat).setVisibility(View.GONE);
                    }

                    resetSeatMotion(seat, false);
                } else {
                    // Eight entries in seat_map mean every seat already has earlier data, so
                    // changes are applied one by one. With fewer, as on the first call or after
                    // clearSeatMap, only occupied seats that have user data are drawn in full, and
                    // empty seats are left as they are.
                    if (seat_map.size() == 8) {
                        // A seat that has become empty is reset, and its motion view is
                        // force-reset.
                        if (seatData.getUid() == 0) {
                            removeSeat(seat);
                            resetSeatMotion(seat, true);
                        } else {
                            setUpdateSeatInfo(seatData, seat);
                        }
                    } else {
                        //麦位上有人且有用户数据
                        if (seatData.getUid() != 0 && new_talk_map.get(seat) != null) {
                            isUpdateUid = true;
                            updateSeat(seat, new_talk_map.get(seat));
                        }

                    }
                }
                // After drawing, a seat with no user data, or with an empty nickname, empty avatar
                // or id 0, is stored as empty: uid 0 and an empty stream id. This changes the
                // seatData object from the caller's list itself, and the tap handlers then treat
                // the seat as empty.
                if (new_talk_map.get(seat) == null) {//没有该麦位的用户数据
                    seatData.setUid(0);
                    seatData.setStream_id("");
                } else if (new_talk_map.get(seat).getNickname().isEmpty() || new_talk_map.get(seat).getAvatar().isEmpty() || new_talk_map.get(seat).getId() == 0) {//用户数据不完整
                    seatData.setUid(0);
                    seatData.setStream_id("");

                }
                // This replaces the previous entry, which setUpdateSeatInfo has already read for
                // this seat earlier in the same pass.
                seat_map.put(seat, seatData);
                //设置是否禁麦
                if (seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                    //说明当前麦位有我
                    has_seat = true;
                    // If this seat holds the current user, its mute state is applied to the local
                    // mic and has_seat records that the user is seated.
                    setMuteMic(seat);
                }
            }
            // old_talk_map becomes a copy of this round's users for the next round's comparisons.
            // It is filled only after every seat has been drawn, because setUpdateSeatInfo needs
            // the previous contents.
            old_talk_map.clear();
            old_talk_map.putAll(new_talk_map);
            // Anyone other than the anchor who sits on no seat has the mic turned off.
            if (!RoomController.getInstance().isAnchor() && !has_seat) {
                //设置已经下麦状态
                toggleMic(false);
            }

            // The host stream playing also counts as video in progress.
            if (isHostVideoPlaying())//房主在播
                has_video = true;

            // When neither a seat nor the host is playing video, any stream still recorded as
            // playing is stopped and cleared. If the current user is publishing video, the small
            // local view is shown and every video icon is redrawn, because setVideoIcon and
            // setHostIcon read the playing stream and preview flags that were just changed.
            if (!has_video) {//没人在播视频
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    String streamID = roomManager.getCurrentPlayingVideoStreamID();
                    if (!TextUtils.isEmpty(streamID)) {
                        roomManager.stopPlay(streamID);
                        roomManager.setCurrentPlayingVideoStreamID(null);
                        if (roomManager.isPublishingVideo()) {
                            roomManager.showSmallViewPublish();
                            roomManager.setShowPublishingVideo(true);
                            for (TalkUserList.SeatData data : seatDataList) {
                                setVideoIcon(data);
                            }
                            setHostIcon(is_master_online, is_master_video);
                        }
                    }

                }

            }

            // The room background hides whenever some video plays, including the current user's
            // own, and shows otherwise.
            if (has_video || isMyVideoPlaying()) {
                hideVoiceRoomBG();
            } else {
                showVoiceRoomBG();
            }
            //刷新小喇叭
            refreshVoiceAnim(seatDataList);
        }
    }

    /**
     * Decides which parts of an occupied seat changed since the last round and redraws them
     * through updateSeat. A new occupant, on a seat that was empty or held someone else, sets
     * isUpdateUid for a full redraw; the same occupant gets field-by-field flags. Nothing happens
     * when there is no previous entry.
     */
    private void setUpdateSeatInfo(TalkUserList.SeatData seatData, int seat) {
        TalkUserList.SeatData old_seat = seat_map.get(seat);
        if (seatData != null && old_seat != null) {
            if (old_seat.getUid() == 0 && seatData.getUid() != 0) {
                //从空麦到有麦
                isUpdateUid = true;
            } else if (old_seat.getUid() != 0 && seatData.getUid() != 0 && old_seat.getUid() != seatData.getUid()) {
                //麦上人不相同（之前有人在麦位）
                isUpdateUid = true;
            } else {
                //获取麦上用户数据
                TalkUserList.TalkUser new_talk_user = new_talk_map.get(seat);
                TalkUserList.TalkUser old_talk_user = old_talk_map.get(seat);
                if (old_talk_user == null) {
                    //说明刚上麦还没用户数据，全部更新
                    isUpdateNickname = true;
                    isUpdateAvatar = true;
                    isUpdateVipData = true;
                    isUpdateWardData = true;
                } else if (new_talk_user != null) {
                    //这里就只用用户的新旧数据去比较就可以
                    if (!new_talk_user.getNickname().isEmpty() && !old_talk_user.getNickname().isEmpty() && !old_talk_user.getNickname().equals(new_talk_user.getNickname())) {
                        isUpdateNickname = true;
                    }
                    if (!new_talk_user.getAvatar().isEmpty() && !old_talk_user.getAvatar().isEmpty() && !old_talk_user.getAvatar().equals(new_talk_user.getAvatar())) {
                        isUpdateAvatar = true;
                    }
                    // VIP and guard levels are compared the same way, and only when both the old
                    // and new data objects exist with non-empty levels.
                    Vip_data new_vip_data = new_talk_user.getVip_data();
                    Vip_data old_vip_data = old_talk_user.getVip_data();
                    if (new_vip_data != null && old_vip_data != null && !new_vip_data.getLevel().isEmpty() && !old_vip_data.getLevel().isEmpty()) {
                        if (!old_vip_data.getLevel().equals(new_vip_data.getLevel())) {
                            isUpdateVipData = true;
                        }
                    }
                    Ward_data new_ward_data = new_talk_user.getWard_data();
                    Ward_data old_ward_data = old_talk_user.getWard_data();
                    if (new_ward_data != null && old_ward_data != null && !new_ward_data.getLevel().isEmpty() && !old_ward_data.getLevel().isEmpty()) {
                        if (!old_ward_data.getLevel().equals(new_ward_data.getLevel())) {
                            isUpdateWardData = true;
                        }
                    }
                }
            }
            // Called in every case above, including an unchanged seat, where no flag is set and
            // nothing is redrawn.
            updateSeat(seat, new_talk_map.get(seat));
        }
    }

    /**
     * Redraws the parts of a seat whose flags are set. A full redraw first stops the seat's
     * speaking ring so the new occupant does not inherit it; with a null user, that reset is all
     * that happens.
     */
    private void updateSeat(int seat, TalkUserList.TalkUser talkUser) {
        if (isUpdateUid) {
            //重置麦位说话动画
            getSeatStateAnimImg(seat).setVisibility(View.GONE);
            if (getSeatStateAnimImg(seat).getAnimation() != null) {
                getSeatStateAnimImg(seat).getAnimation().cancel();
                getSeatStateAnimImg(seat).setAnimation(null);
            }
        }
        if (talkUser != null) {
            if (isUpdateUid || isUpdateNickname) {
                //昵称
                getSeatNameText(seat).setText(talkUser.getNickname());
                isUpdateNickname = false;
            }
            if (isUpdateUid || isUpdateAvatar) {
                //麦位图片
                getSeatAvatar(seat).setImageURI(OtherUtils.getFileUrl(talkUser.getAvatar()));
                // The border goes back to transparent, removing a speaking-ring border left by the
                // previous occupant.
                getSeatAvatar(seat).getHierarchy().getRoundingParams().setBorderColor(getResources().getColor(R.color.transparent));//重置麦位边框颜色
                getSeatAvatar(seat).setVisibility(View.VISIBLE);//显示头像
                getDefaultBackground(seat).setVisibility(View.INVISIBLE);//隐藏麦位默认背景
                isUpdateAvatar = false;
            }
            if (isUpdateUid || isUpdateWardData) {
                //守护徽章
                if (talkUser.getWard_data() != null) {
                    setSeatShouhu(seat, talkUser.getWard_data().getLevel());
                } else {
                    getSeatShouHu(seat).setVisibility(View.GONE);
                }
                isUpdateWardData = false;
            }
            if (isUpdateUid || isUpdateVipData) {
                //vip
                if (null != talkUser.getVip_data()) {
                    if (!"0".equalsIgnoreCase(talkUser.getVip_data().getLevel())) {
                        Drawable vip_drawable = getContext().getResources().getDrawable(ImageRes.getVipLevel(talkUser.getVip_data().getLevel()));
                        vip_drawable.setBounds(0, 0, OtherUtils.dpToPx(11), OtherUtils.dpToPx(11));
                        getSeatNameText(seat).setCompoundDrawables(vip_drawable, null, null, null);
                    } else
                        getSeatNameText(seat).setCompoundDrawables(null, null, null, null);
                }
                isUpdateVipData = false;
            }
            isUpdateUid = false;
        }

    }

    /**
     * Returns a seat to the empty look: badges and name cleared, the add image set but hidden
     * behind the default background, and the border and speaking ring removed. The seat's motion
     * view and its seat_map entry are left alone.
     */
    private void removeSeat(int seat) {
        getSeatShouHu(seat).setImageDrawable(null);
        getSeatShouHu(seat).setVisibility(View.GONE);
        getSeatNameText(seat).setText("");
        getSeatNameText(seat).setCompoundDrawables(null, null, null, null);
        getSeatAvatar(seat).setImageResource(R.drawable.icon_yyl_add);
        getSeatAvatar(seat).getHierarchy().getRoundingParams().setBorderColor(getResources().getColor(R.color.transparent));//重置麦位边框颜色
        getSeatAvatar(seat).setVisibility(View.INVISIBLE);//隐藏头像
        getDefaultBackground(seat).setVisibility(View.VISIBLE);//显示麦位默认背景
        getSeatStateAnimImg(seat).setVisibility(View.GONE);
        if (getSeatStateAnimImg(seat).getAnimation() != null) {
            getSeatStateAnimImg(seat).getAnimation().cancel();
            getSeatStateAnimImg(seat).setAnimation(null);
        }
    }

    // 设置小喇叭状态
    private void updateSeatMicStatus(int seat, boolean isMicUsed) {
        // Turning on starts only when no animation is attached, so repeated loud samples do not
        // restart it; it colours the avatar border and shows the ring. Turning off also removes a
        // pending cancel message (seat + 200), so seat 4 removes 204.
        if (isMicUsed) {
            if (getSeatStateAnimImg(seat).getAnimation() == null) {
                getSeatAvatar(seat).getHierarchy().setRoundingParams(getSeatAvatar(seat).getHierarchy().getRoundingParams().setBorderColor(getResources().getColor(R.color.room_mic_used)));
                getSeatStateAnimImg(seat).setVisibility(View.VISIBLE);
                Animation micAnim = AnimationUtils.loadAnimation(context, R.anim.audio_used_anim);
                getSeatStateAnimImg(seat).setAnimation(micAnim);
                micAnim.start();
            }

        } else {
            getSeatAvatar(seat).getHierarchy().setRoundingParams(getSeatAvatar(seat).getHierarchy().getRoundingParams().setBorderColor(getResources().getColor(R.color.transparent)));
            getSeatStateAnimImg(seat).setVisibility(View.GONE);
            if (getSeatStateAnimImg(seat).getAnimation() != null) {
                getSeatStateAnimImg(seat).getAnimation().cancel();
                getSeatStateAnimImg(seat).setAnimation(null);
            }
            int MicAnim_CANCEL = seat + 200;
            handler.removeMessages(MicAnim_CANCEL);
        }

    }

    /**
     * Host version of the ring toggle. Unlike the seat version, it restarts the animation on every
     * loud sample and resets the border to white30 rather than transparent. It returns early when
     * either view is missing.
     */
    private void updateHostMicStatus(boolean isMicUsed) {
        if (civ_voice_host_avatar == null || iv_voice_host_anim == null) {
            return;
        }

        if (isMicUsed) {
            civ_voice_host_avatar.getHierarchy().getRoundingParams().setBorderColor(getResources().getColor(R.color.room_mic_used));
            iv_voice_host_anim.setVisibility(View.VISIBLE);
            Animation micAnim = AnimationUtils.loadAnimation(context, R.anim.audio_used_anim);
            iv_voice_host_anim.setAnimation(micAnim);
            micAnim.start();
        } else {
            civ_voice_host_avatar.getHierarchy().getRoundingParams().setBorderColor(getResources().getColor(R.color.white30));
            iv_voice_host_anim.setVisibility(View.GONE);
            if (iv_voice_host_anim.getAnimation() != null) {
                iv_voice_host_anim.getAnimation().cancel();
                iv_voice_host_anim.setAnimation(null);
            }
        }

    }

    //设置是否禁麦
    public void setMuteMic(int seat) {
        // Applies a seat's mute flag to the local mic. Muted disables and unchecks the mic control
        // and turns the mic off if it was on. Unmuted enables the control, and turns the mic on
        // only when the helper's user toggle says the user wants it on. isTalking is read before
        // any change.
        boolean isTalking = isMicOn();
        TalkUserList.SeatData seatData1 = seat_map.get(seat);
        if (seatData1 != null && seat_map.get(seat).getMute() == 1) {
            onMicEnabled(false);
            onMicChecked(false);
            if (isTalking) toggleMic(false);
        } else {
            onMicEnabled(true);
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null && baseRoomHelper.isUserMicToggle()) {
                onMicChecked(true);
                if (!isTalking) toggleMic(true);
            }
        }
    }

    /**
     * Shows the guard badge picked by ImageRes for the given level.
     */
    public void setSeatShouhu(int seat, String level) {
        getSeatShouHu(seat).setVisibility(VISIBLE);
        getSeatShouHu(seat).setImageResource(ImageRes.getVoiceWardLevel(level));
    }

    @Override
    public void onClick(View v) {
        // The owner's video icon is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.iv_host_video_icon:
                clickHostVideoIcon();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.seat1:
                if (seat_map.get(1) != null) {
                    if (seat_map.get(1).getUid() != 0)
                        onSeatLongClicked(1);
                    else {
                        onEmptySeatLongClicked(1);
                    }
                }
                break;
            case R.id.seat2:
                if (seat_map.get(2) != null) {
                    if (seat_map.get(2).getUid() != 0)
                        onSeatLongClicked(2);
                    else {
                        onEmptySeatLongClicked(2);
                    }
                }
                break;
            case R.id.seat3:
                if (seat_map.get(3) != null) {
                    if (seat_map.get(3).getUid() != 0)
                        onSeatLongClicked(3);
                    else {
                        onEmptySeatLongClicked(3);
                    }
                }
                break;
            case R.id.seat4:
                if (seat_map.get(4) != null) {
                    if (seat_map.get(4).getUid() != 0)
                        onSeatLongClicked(4);
                    else {
                        onEmptySeatLongClicked(4);
                    }
                }
                break;
            case R.id.seat5:
                if (seat_map.get(5) != null) {
                    if (seat_map.get(5).getUid() != 0)
                        onSeatLongClicked(5);
                    else {
                        onEmptySeatLongClicked(5);
                    }
                }
                break;
            case R.id.seat6:
                if (seat_map.get(6) != null) {
                    if (seat_map.get(6).getUid() != 0)
                        onSeatLongClicked(6);
                    else {
                        onEmptySeatLongClicked(6);
                    }
                }
                break;
            case R.id.seat7:
                if (seat_map.get(7) != null) {
                    if (seat_map.get(7).getUid() != 0)
                        onSeatLongClicked(7);
                    else {
                        onEmptySeatLongClicked(7);
                    }
                }
                break;
            case R.id.seat8:
                if (seat_map.get(8) != null) {
                    if (seat_map.get(8).getUid() != 0)
                        onSeatLongClicked(8);
                    else {
                        onEmptySeatLongClicked(8);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * A tap on a closed seat takes the empty-seat long-press path: the owner's seat menu directly,
     * or for others an admin check first.
     */
    private void onCloseSeat(int seat) {
        onEmptySeatLongClicked(seat);
    }

    /**
     * Requires a seat_map entry with a non-zero uid, which both callers check before calling.
     */
    private void onSeatLongClicked(int seat) {
        doSeatUser(seat_map.get(seat).getUid(), seat);
    }

    /**
     * The owner goes straight to the empty-seat menu. Others first fetch their own rights in this
     * room and get the seat menu only when is_admin is above 0; for non-admins nothing is shown.
     */
    private void onEmptySeatLongClicked(int seat) {
        if (room_id == PreferenceManager.getInstance().getUserId()) {
            onEmptySeatClicked(seat);
        } else {
            // The wanted fields are sent pipe-separated, with the room as created_in_id and no
            // uid.
            String params = "shut_up_state|can_close_seat|can_mute_seat|can_kick|can_shut_up|is_admin&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + this.room_id;
            String url = ApiUtils.getApiUserInfo(params);
            FastJsonRequest<Room_User_Info> jsonRequest = new FastJsonRequest<>(url, Room_User_Info.class, new HttpListenerWithHeaders<Room_User_Info>() {
                @Override
                public void onResponse(Room_User_Info user, Map<String, String> headers) {
                    try {
                        if (user.getIs_admin() > 0) {
                            PopMenuView popMenuView = PopMenuView.getInstance();
                            popMenuView.setBgColor(R.color.dialog_sign_task_bg);
                            popMenuView.setTextColor(R.color.white);
                            popMenuView.setLineColor(R.color.black30);
                            // Items need the seat's entry. The close and mute labels come from its
                            // state when the response arrives, so each item does the opposite of
                            // that state.
                            if (seat_map.get(seat) != null) {
                                popMenuView.addMenu("邀请上麦", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The invite dialog gets the current talk users and the
                                        // target seat. The destroy listener unhooks itself before
                                        // dismissing, so it acts only once.
                                        VoiceRoomOnlineDialog dialog = VoiceRoomOnlineDialog.getInstance();
                                        dialog.showOnlineDialog(getContext(), getRoomStateInfo(), (ArrayList<TalkUserList.TalkUser>) getMicList().getTalk_user(), seat);
                                        dialog.setOnClickDistoryedViewListener(new VoiceRoomOnlineDialog.IOnClickDistoryedViewListener() {
                                            @Override
                                            public void onDistoryView() {
                                                if (dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                                                    dialog.setOnClickDistoryedViewListener(null);
                                                    dialog.getDialog().dismiss();
                                                    dialog.closeDialog();
                                                }
                                            }
                                        });
                                    }
                                });
                                if (seat_map.get(seat).getClose() == 0) {
                                    popMenuView.addMenu("封禁此麦位", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            doRequestCloseSeat(seat);
                                        }
                                    });
                                } else {
                                    popMenuView.addMenu("解封此麦位", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            doRequestOpenSeat(seat);
                                        }
                                    });
                                }
                                if (seat_map.get(seat).getMute() == 0) {
                                    popMenuView.addMenu("禁麦", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            doRequestCloseMic(seat);
                                        }
                                    });
                                } else {
                                    popMenuView.addMenu("解麦", new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            doRequestOpenMic(seat);
                                        }
                                    });

                                }
                            }
                            popMenuView.show(getContext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    MySingleton.showVolleyError(context, volleyError);
                }
            });
            // Volley retry policy with a 5000 ms first timeout, up to 3 retries and a backoff
            // multiplier of 1.0. Each retry doubles the timeout: 5, 10, 20 and then 40 s. Every
            // request in this view uses the same policy.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(jsonRequest);
        }

    }

    /**
     * Short-tap version of onSeatLongClicked, with the same precondition on seat_map.
     */
    private void onSeatClicked(int seat) {
        doSeatUser(seat_map.get(seat).getUid(), seat);
    }

    /**
     * The owner gets the seat management menu, built locally without a request. Any other user
     * asks to go up on that seat once audio permission is granted.
     */
    private void onEmptySeatClicked(int seat) {
        if (room_id == PreferenceManager.getInstance().getUserId()) {

            PopMenuView popMenuView = PopMenuView.getInstance();
            popMenuView.setBgColor(R.color.dialog_sign_task_bg);
            popMenuView.setTextColor(R.color.white);
            popMenuView.setLineColor(R.color.black30);
            if (seat_map.get(seat) != null) {
                popMenuView.addMenu("邀请上麦", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VoiceRoomOnlineDialog dialog = VoiceRoomOnlineDialog.getInstance();
                        dialog.showOnlineDialog(getContext(), getRoomStateInfo(), (ArrayList<TalkUserList.TalkUser>) getMicList().getTalk_user(), seat);
                        dialog.setOnClickDistoryedViewListener(new VoiceRoomOnlineDialog.IOnClickDistoryedViewListener() {
                            @Override
                            public void onDistoryView() {
                                if (dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                                    dialog.setOnClickDistoryedViewListener(null);
                                    dialog.getDialog().dismiss();
                                    dialog.closeDialog();
                                }
                            }
                        });
                    }
                });
                if (seat_map.get(seat).getClose() == 0) {
                    popMenuView.addMenu("封禁此麦位", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doRequestCloseSeat(seat);
                        }
                    });
                } else {
                    popMenuView.addMenu("解封此麦位", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doRequestOpenSeat(seat);
                        }
                    });
                }
                if (seat_map.get(seat).getMute() == 0) {
                    popMenuView.addMenu("禁麦", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doRequestCloseMic(seat);
                        }
                    });
                } else {
                    popMenuView.addMenu("解麦", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doRequestOpenMic(seat);
                        }
                    });
                }
            }
            popMenuView.show(context);
        } else {
            // context is cast to BaseActivity for the permission check, so this view must be
            // hosted in one.
            if (RoomController.checkAudioPermissions((BaseActivity) context)) {
                doUpMicBySeat(PreferenceManager.getInstance().getUserId(), seat);
            }
        }
    }

    //获取用户所在麦位，不在麦上返回-1
    public int getUserSeat(long uid) {
        // Returns the first seat whose uid matches while iterating seat_map, or -1. Seats stored
        // with incomplete user data have uid 0, so a real user is never found on them.
        Iterator<Map.Entry<Integer, TalkUserList.SeatData>> iter = seat_map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, TalkUserList.SeatData> entry = iter.next();
            int seat = entry.getKey();
            if (seat_map.get(seat).getUid() == uid) {
                return seat;
            }
        }
        return -1;
    }

    //封禁麦位
    private void doRequestCloseSeat(int seat) {
        // Sends the room id and seat number. The screen is not changed here; the response is only
        // passed to MySingleton.showErrorCode.
        String params = "&id=" + room_id + "&seat=" + seat;
        String url = ApiUtils.getApiRoomCloseSeat(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    MySingleton.showErrorCode(getContext(), jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(context, volleyError);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    //解封麦位
    private void doRequestOpenSeat(int seat) {
        // Same request shape as doRequestCloseSeat, sent to the open-seat endpoint.
        String params = "&id=" + room_id + "&seat=" + seat;
        String url = ApiUtils.getApiRoomOpenSeat(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    MySingleton.showErrorCode(getContext(), jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(context, volleyError);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    //禁麦
    private void doRequestCloseMic(int seat) {
        // Same request shape, sent to the close-mic endpoint for that seat.
        String params = "&id=" + room_id + "&seat=" + seat;
        String url = ApiUtils.getApiRoomCloseMic(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    MySingleton.showErrorCode(getContext(), jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(context, volleyError);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    //解麦
    private void doRequestOpenMic(int seat) {
        // Same request shape, sent to the open-mic endpoint for that seat.
        String params = "&id=" + room_id + "&seat=" + seat;
        String url = ApiUtils.getApiRoomOpenMic(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    MySingleton.showErrorCode(getContext(), jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(context, volleyError);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    //确认后踢出房间
    public void doRequestKickOutByList(long user_id) {
        // Asks for confirmation first. The seat is looked up when yes is pressed, not when the
        // dialog opens, so it reflects seat_map at that moment.
        PopConfirmView.getInstance().setText("是否踢出？").setYesClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doRequestKickOut(user_id, getUserSeat(user_id));
            }
        }).show(context);
    }

    /**
     * True when the user occupies any seat in seat_map.
     */
    public boolean isUserOnSeat(long user_id) {
        return getUserSeat(user_id) != -1;
    }

    private void doRequestKickOut(long user_id, int seat) {
        // The seat is added only when it is positive, so a user found on no seat (-1) is kicked
        // without one.
        String params = "&uid=" + user_id + "&id=" + room_id;
        if (seat > 0) {
            params = params + "&seat=" + seat;
        }
        String url = ApiUtils.getApiRoomKick(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Status "ok" shows success and, if the online dialog is open, removes the
                    // user from it. Any other status shows err_msg, except for err_code
                    // "uid_or_token_err". Missing keys throw JSONException, which is caught below.
                    if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(context, "踢出成功！", Toast.LENGTH_SHORT).show();
                        if (VoiceRoomOnlineDialog.getInstance().getDialog() != null && VoiceRoomOnlineDialog.getInstance().getDialog().isShowing()) {
                            VoiceRoomOnlineDialog.getInstance().kickUserRefresh(user_id);
                        }
                    } else {
                        String err_code = jsonObject.getString("err_code");
                        String err_msg = jsonObject.getString("err_msg");
                        if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                            ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(context, volleyError);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    //禁言或取消禁言
    private void setTempMute(boolean isMuted, long user_id) {
        // The request carries only the uid and room id; isMuted only picks which success message
        // is shown.
        String params = "&uid=" + user_id + "&id=" + room_id;
        String url = ApiUtils.getApiRoomShutUp(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(context, isMuted ? "禁言成功" : "已取消禁言");
                    } else {
                        String err_code = jsonObject.getString("err_code");
                        String err_msg = jsonObject.getString("err_msg");
                        if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                            ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(context, volleyError);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    //设置或取消管理员
    private void setAdmin(boolean isAdmin, long user_id) {
        // isAdmin is the user's current status, so true means the request removes the role. The
        // message and the online dialog update follow that meaning.
        String params = "&uid=" + user_id + "&id=" + room_id;
        String url = ApiUtils.getApiRoomSetAdmin(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                        ToastUtils.getInstance().showToast(context, isAdmin ? "取消管理员成功" : "设置管理员成功", Toast.LENGTH_SHORT).show();
                        if (isAdmin) {
                            VoiceRoomOnlineDialog.getInstance().removeAdmin(user_id);
                        } else {
                            VoiceRoomOnlineDialog.getInstance().addAdmin();
                        }
                    } else {
                        String err_code = jsonObject.getString("err_code");
                        String err_msg = jsonObject.getString("err_msg");
                        if (!err_code.equalsIgnoreCase("uid_or_token_err")) {
                            ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(context, volleyError);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Opens the user menu through doOperaUser with isQueue false.
     */
    public void showUserInfoPopWindow(long userid) {
        doOperaUser(userid);
    }

    public void doOperaUser(long user_id) {
        doOperaUser(user_id, false);
    }

    //操作房间内的用户（非本人）
    public void doOperaUser(long user_id, boolean isQueue) {
        // Nothing happens for the current user's own id. Otherwise the target's data in this room
        // is fetched and the menu is built from the response: name header, gift, profile, then
        // queue agree or invite, admin toggle for the owner, shut-up toggle and kick as allowed.
        if (user_id != PreferenceManager.getInstance().getUserId()) {
            String params = "nickname|avatar|can_kick|can_shut_up|shut_up_state|is_admin|can_stop_live|can_lock|can_invite_talk&uid=" + user_id + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + room_id;
            String url = ApiUtils.getApiUserInfo(params);
            FastJsonRequest<Room_User_Info> jsonRequest = new FastJsonRequest<>(url, Room_User_Info.class, new HttpListenerWithHeaders<Room_User_Info>() {
                @Override
                public void onResponse(Room_User_Info user, Map<String, String> headers) {
                    try {
                        boolean isMute = false;
                        PopMenuView popMenuView = PopMenuView.getInstance();
                        popMenuView.setBgColor(R.color.dialog_sign_task_bg);
                        popMenuView.setTextColor(R.color.white);
                        popMenuView.setLineColor(R.color.black30);
                        // Header row with the nickname; its listener is empty, so tapping it does
                        // nothing.
                        popMenuView.addMenu(81, OtherUtils.dpToPx(30), 12, OtherUtils.dpToPx(0), R.color.white50, user.getNickname(), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        popMenuView.addMenu(R.color.dialog_voice_room_setting_tv, "送礼物", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                VoiceRoomOnlineDialog.getInstance().closeDialog();
                                showGiftView(user_id, user.getNickname(), user.getAvatar());
                            }
                        });
                        popMenuView.addMenu("查看TA的个人主页", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, HomepageActivity.class);
                                // The profile screen receives the id cast to int.
                                intent.putExtra("uid", (int) user_id);
                                context.startActivity(intent);
                            }
                        });
                        // From the queue list, agree is offered to the anchor or when
                        // can_invite_talk is set. Elsewhere, invite is offered only for someone on
                        // no seat who is not the owner, again when can_invite_talk is set.
                        if (isQueue) {
                            if (RoomController.getInstance().isAnchor() || user.isCan_invite_talk()) {
                                popMenuView.addMenu("同意上麦", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        agreeUserUpMic(user_id);
                                    }
                                });
                            }
                        } else if (getUserSeat(user_id) == -1 && user.isCan_invite_talk() && user_id != room_id) {
                            popMenuView.addMenu("邀请上麦", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.room_speek_up_to_speek_invite), Toast.LENGTH_LONG).show();
                                    inviteMic(user_id);
                                }
                            });
                        }
                        if (room_id == PreferenceManager.getInstance().getUserId()) {
                            popMenuView.addMenu(user.getIs_admin() > 0 ? context.getResources().getString(R.string.manager_cancel) : context.getResources().getString(R.string.manager_set), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setAdmin(user.getIs_admin() > 0, user_id);
                                }
                            });
                        }
                        // shut_up_state above 0 means the user is already silenced, so the item
                        // offers to lift it. setTempMute receives the opposite of the current
                        // state.
                        if (user.isCan_shut_up()) {
                            if (user.getShut_up_state() > 0) {
                                isMute = true;
                            }
                            final boolean isMuteState = isMute;
                            popMenuView.addMenu(isMute ? "取消禁言" : "禁言", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setTempMute(!isMuteState, user_id);
                                }
                            });
                        }
                        if (user.isCan_kick()) {
                            popMenuView.addMenu("踢出房间", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    doRequestKickOutByList(user_id);
                                }
                            });
                        }
                        popMenuView.show(getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    MySingleton.showVolleyError(context, volleyError);
                }
            });
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(jsonRequest);
        }
    }

    //操作麦上的用户
    private void doSeatUser(long user_id, int seat) {
        //保存点击时的昵称和头像，供数据刷新后使用
        List<Map<Integer, String>> remove_map = new ArrayList<>();
        // Nickname and avatar are captured before the request, so the gift item still has them if
        // the seat's user data is gone when tapped. new_talk_map must hold the seat here; callers
        // only reach this with a non-zero uid, which setTalkList keeps only for seats with user
        // data.
        Map<Integer, String> nickname_map = new HashMap<>();
        Map<Integer, String> avator_map = new HashMap<>();
        nickname_map.put(seat, new_talk_map.get(seat).getNickname());
        avator_map.put(seat, new_talk_map.get(seat).getAvatar());
        remove_map.add(nickname_map);
        remove_map.add(avator_map);
        // Fields fetched for the target. The menu below uses can_mute_seat, can_kick, is_admin,
        // can_close_seat, can_shut_up and shut_up_state.
        String params = "shut_up_state|can_close_seat|can_mute_seat|can_kick|can_shut_up|is_admin&uid=" + user_id + "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + room_id;
        String url = ApiUtils.getApiUserInfo(params);
        FastJsonRequest<Room_User_Info> jsonRequest = new FastJsonRequest<>(url, Room_User_Info.class, new HttpListenerWithHeaders<Room_User_Info>() {
            @Override
            public void onResponse(Room_User_Info user, Map<String, String> headers) {
                try {
                    boolean isMute = true;
                    PopMenuView popMenuView = PopMenuView.getInstance();
                    popMenuView.setBgColor(R.color.dialog_sign_task_bg);
                    popMenuView.setTextColor(R.color.white);
                    popMenuView.setLineColor(R.color.black30);
                    // The video toggle appears only on the current user's own seat, and only when
                    // the room's talk_video is "1".
                    if (seat_map.get(seat).getUid() == PreferenceManager.getInstance().getUserId() && getRoomStateInfo() != null && "1".equals(getRoomStateInfo().getTalk_video())) {
                        popMenuView.addMenu(isMyVideoPlaying() ? "关闭视频" : "开启视频", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switchVideo(seat);
                            }
                        });
                    }
                    // A non-owner on their own seat gets an item that calls closeUserMic for
                    // themselves, in place of send-gift. Everyone else, the owner included, gets
                    // send-gift, which reads the seat's uid when tapped.
                    if (room_id != PreferenceManager.getInstance().getUserId() && seat_map.get(seat).getUid() == PreferenceManager.getInstance().getUserId()) {
                        popMenuView.addMenu("下麦", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeUserMic(PreferenceManager.getInstance().getUserId());
                            }
                        });
                    } else {
                        popMenuView.addMenu(R.color.dialog_voice_room_setting_tv, "送礼物", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showGiftView(seat_map.get(seat).getUid(),
                                        new_talk_map.get(seat) == null ? remove_map.get(0).get(seat) : new_talk_map.get(seat).getNickname(),
                                        new_talk_map.get(seat) == null ? remove_map.get(1).get(seat) : new_talk_map.get(seat).getAvatar());
                            }
                        });
                    }
                    popMenuView.addMenu("查看TA的个人主页", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), HomepageActivity.class);
                            // Seat state is read when the item is tapped, so the profile opens for
                            // whoever sits on the seat at that moment.
                            intent.putExtra("uid", (int) seat_map.get(seat).getUid());
                            context.startActivity(intent);
                        }
                    });
                    if (user.isCan_mute_seat()) {
                        // The mute item follows the seat's mute flag as it stood when the response
                        // arrived.
                        if (seat_map.get(seat).getMute() == 1) {
                            popMenuView.addMenu("解麦", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    doRequestOpenMic(seat);
                                }
                            });
                        } else {
                            popMenuView.addMenu("禁麦", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    doRequestCloseMic(seat);
                                }
                            });
                        }
                    }
                    if (user.isCan_kick()) {
                        popMenuView.addMenu("踢出房间", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Kick and the admin toggle target whoever new_talk_map holds for
                                // the seat when tapped, and do nothing if the seat has lost its
                                // user data in the meantime.
                                if (new_talk_map.get(seat) != null) {
                                    doRequestKickOutByList(new_talk_map.get(seat).getId());
                                }
                            }
                        });
                    }
                    if (room_id == PreferenceManager.getInstance().getUserId()) {
                        popMenuView.addMenu(user.getIs_admin() > 0 ? context.getResources().getString(R.string.manager_cancel) : context.getResources().getString(R.string.manager_set), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (new_talk_map.get(seat) != null) {
                                    setAdmin(user.getIs_admin() > 0, new_talk_map.get(seat).getId());
                                }
                            }
                        });
                    }
                    if (user.isCan_close_seat()) {
                        popMenuView.addMenu("封闭此麦位", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doRequestCloseSeat(seat);
                            }
                        });
                    }
                    if (user.isCan_shut_up()) {
                        // isMute starts true and turns false when shut_up_state is 0 or below,
                        // matching doOperaUser's rule that a state above 0 means silenced.
                        if (user.getShut_up_state() <= 0) {
                            isMute = false;
                        }
                        final boolean isMuteState = isMute;
                        popMenuView.addMenu(isMute ? "取消禁言" : "禁言", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setTempMute(!isMuteState, user_id);
                            }
                        });
                    }
                    popMenuView.show(getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(context, volleyError);
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    //非房主点击房主头像
    private void userOperateHost() {
        // Menu for a non-owner tapping the owner: header, gift to the owner, an item opening
        // ProtectActivity for this room, an optional fans list and the profile. It is built from
        // RoomStateInfo without a request; any exception is swallowed and no menu appears.
        try {
            PopMenuView popMenuView = PopMenuView.getInstance();
            popMenuView.setBgColor(R.color.dialog_sign_task_bg);
            popMenuView.setTextColor(R.color.white);
            popMenuView.setLineColor(R.color.black30);
            popMenuView.addMenu(81, OtherUtils.dpToPx(30), 12, OtherUtils.dpToPx(0), R.color.white50, getRoomStateInfo().getNickname(), new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            popMenuView.addMenu(R.color.dialog_voice_room_setting_tv, "送礼物", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGiftView(room_id, getRoomStateInfo().getNickname(), getRoomStateInfo().getAvatar());
                }
            });
            popMenuView.addMenu(context.getResources().getString(R.string.pay_shouhu), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, ProtectActivity.class);
                    intent.putExtra("user_id", String.valueOf(room_id));
                    intent.putExtra("type", "room");
                    context.startActivity(intent);
                }
            });
            // The fans list item needs gender "2" and show_income above 0.
            if ("2".equalsIgnoreCase(getRoomStateInfo().getGender()) && getRoomStateInfo().getShow_income() > 0) {
                popMenuView.addMenu(R.color.white, "粉丝榜", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RoomFansListActivity.class);
                        intent.putExtra("uid", room_id);
                        context.startActivity(intent);
                    }
                });
            }
            popMenuView.addMenu(context.getResources().getString(R.string.room_speek_check_personal), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", (int) room_id);
                    context.startActivity(intent);
                }
            });
            popMenuView.show(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //房主点击自己的头像
    public void hostOperateHost() {
        // An owner with gender 2 always gets the start-live item. Others fetch is_show and get it
        // only when it equals 1. On a parse failure or network error the menu still opens without
        // the item, so each tap shows the menu once.
        if (PreferenceManager.getInstance().getUserGender() == 2) {
            hostOperateHostIsShow(true);
        } else {
            String params = "is_show";
            String url = ApiUtils.getApiUserInfo(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        User user = JSON.parseObject(jsonObject.toString(), User.class);
                        int is_show = user.getIs_show();
                        hostOperateHostIsShow(is_show == 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        hostOperateHostIsShow(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    hostOperateHostIsShow(false);
                }
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

    /**
     * Owner menu: minimize, exit, optional start-live, fans list, video toggle when talk_video is
     * "1", open or close queue by the current queue flag (open when state is missing), own profile
     * and share. The colours are set by the chained calls at the end, just before showing.
     */
    private void hostOperateHostIsShow(boolean isShowStartLive) {
        PopMenuView popMenuView = PopMenuView.getInstance();
        popMenuView.addMenu(R.color.room_mic_txt_color, context.getResources().getString(R.string.room_speek_dialog_setting_minimize), new OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomController.getInstance().getBaseRoomHelper().finishActivity();
            }
        });
        popMenuView.addMenu(R.color.white, context.getResources().getString(R.string.room_speek_dialog_setting_out), new OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().logout();
            }
        });
        if (isShowStartLive) {
            popMenuView.addMenu(R.color.room_mic_txt_color, context.getResources().getString(R.string.room_speek_dialog_setting_start), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RoomController.getInstance().getBaseRoomHelper().changeToLive();
                }
            });
        }
        popMenuView.addMenu(R.color.white, "粉丝榜", new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RoomFansListActivity.class);
                intent.putExtra("uid", room_id);
                context.startActivity(intent);
            }
        });
        if (getRoomStateInfo() != null) {
            if ("1".equals(getRoomStateInfo().getTalk_video())) {
                popMenuView.addMenu(R.color.white, isMyVideoPlaying() ? "关闭视频" : "开启视频", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchVideo(-1);
                    }
                });
            }
            if (getRoomStateInfo().getQueue() == 0) {
                popMenuView.addMenu(R.color.white, "开启排麦", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomController.getInstance().getBaseRoomHelper().openQueue();
                    }
                });
            } else {
                popMenuView.addMenu(R.color.white, "关闭排麦", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomController.getInstance().getBaseRoomHelper().closeQueue();
                    }
                });
            }
        } else {
            popMenuView.addMenu(R.color.white, "开启排麦", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RoomController.getInstance().getBaseRoomHelper().openQueue();
                }
            });
        }
        popMenuView.addMenu(R.color.white, context.getResources().getString(R.string.room_speek_check_personal), new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                // The owner's own profile receives the user id as returned, without the int cast
                // used for other users.
                intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                context.startActivity(intent);
            }
        });
        popMenuView.addMenu(R.color.white, context.getResources().getString(R.string.room_speek_dialog_setting_share), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share needs the context to be a BaseRoomActivity; otherwise the item does
                // nothing.
                if (context instanceof BaseRoomActivity) {
                    VoiceRoomShareDialog.getInstance().showShareRoomDialog((BaseRoomActivity) context, room_id);
                }
            }
        });
        popMenuView.setBgColor(R.color.dialog_sign_task_bg).setLineColor(R.color.black30).show(context);
    }

    /**
     * Stops the current user's speaking loop and clears the ring: the host loop and ring for the
     * owner, otherwise the own-seat loop and ring on each seat that holds the current user.
     */
    public void closeMic() {
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getRoomId())) {
            handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST);
            updateHostMicStatus(false);
        } else {
            Iterator<Map.Entry<Integer, TalkUserList.SeatData>> iter = seat_map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, TalkUserList.SeatData> entry = iter.next();
                final int seat = entry.getKey();
                TalkUserList.SeatData seatData = entry.getValue();
                if (seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                    handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE);
                    updateSeatMicStatus(seat, false);
                }
            }
        }
    }

    /**
     * Restarts the current user's speaking loop and mic sync through publishQualityUpdate.
     */
    public void openMic() {
        publishQualityUpdate("");
    }

    //刷新麦上用户的小喇叭
    public void refreshVoiceAnim(List<TalkUserList.SeatData> seatDataList) {
        // Restarts the speaking loops from a seat list. Seats that are empty, muted or closed lose
        // their ring and loops. The current user's seat gets the publish loop, and every other
        // occupied seat gets a play loop on its stream id.
        TalkUserList.SeatData seatData;
        int seat;

        for (int j = 0; j < seatDataList.size(); j++) {
            seatData = seatDataList.get(j);
            seat = seatData.getSeat();

            if (seatData.getUid() == 0 || seatData.getMute() == 1 || seatData.getClose() == 1) {
                updateSeatMicStatus(seat, false);
                if (PreferenceManager.getInstance().getUserId() == seatData.getUid()) {
                    handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE);
                }
                // The play-loop code is seat + 100, so seat 5 stops message 105.
                int queueCancelWhat = seat + 100;
                handler.removeMessages(queueCancelWhat);
                continue;
            }
            if (PreferenceManager.getInstance().getUserId() == seatData.getUid()) {
                this.publishQualityUpdateForSeat(seat, seatData);
            } else {
                this.playQualityUpdateForSeat(seatData.getStream_id(), seat, seatData);
            }
        }
    }

    // 设置自己或主播上麦状态
    public void publishQualityUpdate(String streamID) {
        // For the owner, starts the host publish loop. For anyone else it stops early when the mic
        // is off. On the user's seat it turns the mic on when the seat is neither muted nor closed
        // and the user toggle allows it, then starts the own-seat loop. A user found on no seat
        // has the mic turned off.
        if (String.valueOf(PreferenceManager.getInstance().getUserId()).equals(getRoomId())) {
            //房主
            publishQualityUpdateForHost();
        } else {
            //副麦
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null && !isMicOn()) {
                //如果没有开麦，不处理
                return;
            }
            Iterator<Map.Entry<Integer, TalkUserList.SeatData>> iter = seat_map.entrySet().iterator();
            boolean hasSeat = false;
            while (iter.hasNext()) {
                Map.Entry<Integer, TalkUserList.SeatData> entry = iter.next();
                final int seat = entry.getKey();
                TalkUserList.SeatData seatData = entry.getValue();
                if (seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                    hasSeat = true;
                    if (seatData.getMute() == 0 && seatData.getClose() == 0) {
                        if (baseRoomHelper != null) {
                            if (baseRoomHelper.isUserMicToggle() && !isMicOn()) {
                                toggleMic(true);
                            }
                        } else {
                            if (!isMicOn()) {
                                toggleMic(true);
                            }
                        }
                    }

                    publishQualityUpdateForSeat(seat, seatData);
                }
            }
            if (!hasSeat) {
                toggleMic(false);
            }
        }
    }

    // 自己或主播刷新动画
    private void publishQualityUpdateForHost() {
        // Removes any pending host publish message first, so only one loop runs. Then it either
        // clears the ring when the mic is off, or posts an immediate message that the handler
        // repeats every second.
        handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST);
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateHostMicStatus(false);
        } else {
            handler.sendEmptyMessage(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST);
        }
    }

    // 房主刷新动画
    private void publishQualityUpdateAnimForHost() {
        // Reads the capture level. Above 5.0 it shows the ring and pushes the host cancel 1.5 s
        // ahead; quiet samples change nothing and let the pending cancel hide the ring.
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateHostMicStatus(false);
        } else {
            float sound_level = RoomController.getInstance().getRoomManager().getCaptureSoundLevel();
            if (sound_level > SOUND_LEVEL) {
                updateHostMicStatus(true);
                int MicAnim_CANCEL = MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST;
                handler.removeMessages(MicAnim_CANCEL);
                handler.sendEmptyMessageDelayed(MicAnim_CANCEL, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED);
            }
        }
    }

    //自己或副麦刷新动画
    private void publishQualityUpdateForSeat(int seat, TalkUserList.SeatData seatData) {
        // Restarts the own-seat loop. With the mic off, one direct pass clears the ring and no
        // loop is posted. With it on, a message carrying the seat and its data starts the 1 s
        // loop.
        handler.removeMessages(MESSAGE_PUBLISH_QUALITY_UPDATE);
        if (!RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            publishQualityUpdateAnim(seat, seatData);
        } else {
            Message msg = Message.obtain();
            msg.what = MESSAGE_PUBLISH_QUALITY_UPDATE;
            Bundle bundle = new Bundle();
            bundle.putInt("seat", seat);
            bundle.putSerializable("seatData", seatData);
            msg.obj = bundle;
            handler.sendMessage(msg);
        }
    }

    // 自己或副麦刷新动画
    private void publishQualityUpdateAnim(int seat, TalkUserList.SeatData seatData) {
        // Muted, closed or mic-off clears the ring. Otherwise a capture level above 5.0 shows the
        // ring and reschedules cancel seat + 200 for 1.5 s later.
        if (seatData.getMute() == 1 || seatData.getClose() == 1 || !RoomController.getInstance().getBaseRoomHelper().isMicOn()) {
            updateSeatMicStatus(seat, false);
        } else {
            float sound_level = RoomController.getInstance().getRoomManager().getCaptureSoundLevel();
            if (sound_level > SOUND_LEVEL) {
                updateSeatMicStatus(seat, true);
                int MicAnim_CANCEL = seat + 200;
                handler.removeMessages(MicAnim_CANCEL);
                handler.sendEmptyMessageDelayed(MicAnim_CANCEL, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED);

            }
        }
    }


    public void playQualityUpdate(String streamID) {
        // The host stream gets full volume and a restarted host loop. A stream found on seats gets
        // full volume and one loop per seat. Any other stream is set to volume 0 and logged.
        // streamID must not be null.
        if (streamID.equals(getHostStreamId())) {
            setPlayVolume(100, streamID);
            handler.removeMessages(MESSAGE_PLAY_QUALITY_UPDATE_HOST);
            handler.sendEmptyMessage(MESSAGE_PLAY_QUALITY_UPDATE_HOST);
        } else {
            Iterator<Map.Entry<Integer, TalkUserList.SeatData>> iter = seat_map.entrySet().iterator();
            boolean is_seat = false;
            while (iter.hasNext()) {
                Map.Entry<Integer, TalkUserList.SeatData> entry = iter.next();
                final int seat = entry.getKey();
                TalkUserList.SeatData seatData = entry.getValue();
                if (streamID.equals(seatData.getStream_id())) {
                    is_seat = true;
                    setPlayVolume(100, streamID);
                    playQualityUpdateForSeat(streamID, seat, seatData);
                }
            }
            if (!is_seat) {
                MqttReceiver.getInstance().showLogMsg("VoiceRoomSeatView setVolume:'0'\n" + "streamID:" + streamID);
                setPlayVolume(0, streamID);
            }
        }
    }

    //为麦上用户的播放流刷新动画
    private void playQualityUpdateForSeat(String streamID, int seat, TalkUserList.SeatData seatData) {
        // Replaces any pending loop for the seat with an immediate message carrying the stream,
        // seat and seat data; the handler then reposts it every second.
        int queueCancelWhat = seat + 100;
        handler.removeMessages(queueCancelWhat);
        Message msg = Message.obtain();
        msg.what = queueCancelWhat;
        Bundle bundle = new Bundle();
        bundle.putString("streamID", streamID);
        bundle.putInt("seat", seat);
        bundle.putSerializable("seatData", seatData);
        msg.obj = bundle;
        handler.sendMessage(msg);
    }

    //为麦上用户的播放流刷新动画
    private void playQualityUpdateAnim(String streamID, int seat, TalkUserList.SeatData seatData) {
        // Muted or closed, per the seat data given to the loop, clears the ring. Otherwise the
        // stream's level above 5.0 shows the ring and reschedules cancel seat + 200.
        if (seatData.getMute() == 1 || seatData.getClose() == 1) {
            updateSeatMicStatus(seat, false);
        } else {

            float sound_level = RoomController.getInstance().getRoomManager().getSoundLevelOfStream(streamID);
            Log.e(TAG, "playQualityUpdateAnim: seat: " + seat + " streamID: " + streamID + " soundLevel: " + sound_level);
            if (sound_level > SOUND_LEVEL) {
                updateSeatMicStatus(seat, true);
                int queueCancelWhat = seat + 200;
                handler.removeMessages(queueCancelWhat);
                handler.sendEmptyMessageDelayed(queueCancelWhat, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED);
            }
        }
    }

    //为房主刷新动画
    private void playQualityUpdateAnimForHost() {
        // With no room manager it returns. With no host stream id it clears the host ring;
        // otherwise the host stream's level above 5.0 shows the ring and reschedules cancel 211.
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) return;
        String host_stream_id = roomManager.getHostStreamId();//主播streamID
        if (host_stream_id == null || host_stream_id.isEmpty()) {
            updateHostMicStatus(false);
        } else {
            float sound_level = RoomController.getInstance().getRoomManager().getSoundLevelOfStream(host_stream_id);
            Log.e(TAG, "playQualityUpdateAnimForHost:  soundLevel: " + sound_level);
            if (sound_level > SOUND_LEVEL) {
                updateHostMicStatus(true);
                int MicAnim_CANCEL = MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST;
                handler.removeMessages(MicAnim_CANCEL);
                handler.sendEmptyMessageDelayed(MicAnim_CANCEL, MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_DELAYED);
            }
        }
    }


    /**
     * Drops every pending message, ending all speaking loops and cancels. The loops repost
     * themselves, so without this they keep running for as long as the handler's checks pass.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Sends a motion event to its sender's view. created_by comes from a RoomMotionEntity built
     * from the tag and content. The room id goes to the host motion view; otherwise the first seat
     * whose uid matches gets it, and a sender on no seat is ignored. The UI type follows whether
     * the room is voice.
     */
    public void setMotion(String event, String tag, String content) {
        CommonChatEntity.UIType uiType;
        if (RoomController.getInstance().isVoice()) {
            uiType = CommonChatEntity.UIType.AUDIO;
        } else {
            uiType = CommonChatEntity.UIType.VIDEO;
        }
        RoomMotionEntity roomMotionEntity = new RoomMotionEntity(uiType, tag, content);
        String created_by = roomMotionEntity.getCreated_by();
        if (!created_by.equalsIgnoreCase(getRoomId())) {
            Iterator<Map.Entry<Integer, TalkUserList.SeatData>> iter = seat_map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, TalkUserList.SeatData> entry = iter.next();
                int seat = entry.getKey();
                TalkUserList.SeatData seatData = entry.getValue();
                if (String.valueOf(seatData.getUid()).equalsIgnoreCase(created_by)) {
                    VoiceRoomMotionView voice_motion = getSeatVoiceMotion(seat);
                    if (voice_motion != null) {
                        voice_motion.setMotion(event, tag, content);
                    }
                    break;
                }
            }
        } else {
            if (voice_host_motion != null) {
                voice_host_motion.setMotion(event, tag, content);
            }
        }
    }

    /**
     * Resets the host motion view and all eight seat motion views without forcing.
     */
    public void resetMotionView() {
        Log.w(TAG, "resetMotionView");
        if (voice_host_motion != null) {
            voice_host_motion.reset(false);
        }
        for (int seat = 1; seat < 9; seat++) {
            resetSeatMotion(seat, false);
        }
    }

    /**
     * forceReset is true only when setTalkList sees a seat become empty; the flag is passed
     * through to VoiceRoomMotionView.reset.
     */
    private void resetSeatMotion(int seat, boolean forceReset) {
        View seat_view = getSeatView(seat);
        if (seat_view != null) {
            VoiceRoomMotionView voice_motion = (VoiceRoomMotionView) seat_view.findViewById(R.id.voice_motion);
            if (voice_motion != null) {
                voice_motion.reset(forceReset);
            }
        }
    }

    //我正在播放视频(在房间和在麦上都在播)
    private boolean isMyVideoPlaying() {
        // False when there is no room helper.
        boolean isVideoPlaying = false;
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            isVideoPlaying = baseRoomHelper.isVideoPlaying(); //是否正在被播放视频
        }
        return isVideoPlaying;
    }

    /**
     * Toggles the current user's video through the helper. The owner's menu passes -1 and the seat
     * menu passes the seat number.
     */
    public void switchVideo(int seat) {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            if (baseRoomHelper.isVideoPlaying()) {
                baseRoomHelper.endVideo(seat);
            } else {
                baseRoomHelper.startVideo(seat);
            }
        }
    }


    /**
     * True when the host stream is the one currently playing, using the null-safe comparison.
     */
    private boolean isHostVideoPlaying() {
        boolean isVideoPlaying = false;
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager != null) {
            String host_stream_id = getHostStreamId();//主播streamID
            isVideoPlaying = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), host_stream_id);//主播是否在播视频
        }
        return isVideoPlaying;
    }

    /**
     * 防止调用getStreamIdByseat()时出现空指针的情况
     */
    private String getStreamIdBySeat(int seat) {
        // Null when the seat has no entry, so callers can pass the result to isEqualsStreamId
        // directly.
        String seatStreamId = null;
        if (seat_map != null && seat_map.get(seat) != null) {
            TalkUserList.SeatData seatData = seat_map.get(seat);
            seatStreamId = seatData.getStream_id();
        }
        return seatStreamId;
    }

    /**
     * 麦上开视频按钮 点击事件
     */
    public void clickVideoIcon(int seat) {
        // Tap on a seat's video icon. On the current user's own seat it starts publishing video
        // when no local preview is shown, and marks the other icons as stopped. On another user's
        // seat it toggles that stream, redraws the icon from what is actually playing, and shows
        // the room background only when nothing plays and the user is not publishing.
        if (seat_map != null && seat_map.get(seat) != null) {
            if (seat_map.get(seat).getUid() == PreferenceManager.getInstance().getUserId()) {
                //本人上麦状态点击开启视频按钮
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    if (!roomManager.isShowPublishingVideo()) {
                        //推流没有关闭状态 走正常流程
                        roomManager.startVideo();
                        ImageView imgKaiKaiShipin = getSeatImgVideoIcon(seat);
                        imgKaiKaiShipin.setImageResource(R.drawable.icon_guanshipin);
                        changeOtherVideoIcon(seat);//播放他人视频状态变关闭视频
                    }
                }
            } else {
                //他人上麦状态点击开启视频按钮
                RoomManager roomManager = RoomController.getInstance().getRoomManager();
                if (roomManager != null) {
                    String seatStreamID = getStreamIdBySeat(seat); //得到待播流
                    boolean is_playing_last = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), seatStreamID);//他人视频是否正在被播放
                    // Stopping passes the current preview flag and starting passes true. The
                    // playing stream is read back afterwards instead of being assumed.
                    if (is_playing_last) {
                        //点击关闭他人视频按钮
                        roomManager.switchVideoPlay(seatStreamID, roomManager.isShowPublishingVideo());
                    } else {
                        //点击开启他人视频按钮
                        roomManager.switchVideoPlay(seatStreamID, true);
                    }
                    String current_playing_streamID = roomManager.getCurrentPlayingVideoStreamID();
                    boolean is_playing_current = isEqualsStreamId(current_playing_streamID, seatStreamID);
                    ImageView imgKaiKaiShipin = getSeatImgVideoIcon(seat);
                    imgKaiKaiShipin.setImageResource(is_playing_current ? R.drawable.icon_guanshipin : R.drawable.icon_kaishipin);   //点击时改变流状态
                    if (is_playing_current) {
                        changeOtherVideoIcon(seat);//播放他人视频状态变关闭视频
                    }
                    if (TextUtils.isEmpty(current_playing_streamID) && !roomManager.isPublishingVideo()) {
                        showVoiceRoomBG(); //显示房间背景
                    } else {
                        hideVoiceRoomBG();  //隐藏房间背景
                    }
                }
            }
        }
    }

    /**
     * 主播房间中开视频按钮
     */
    public void clickHostVideoIcon() {
        // The owner starts their own video when no local preview is shown. Everyone else toggles
        // the host stream the same way clickVideoIcon toggles a seat's stream.
        if (room_id == PreferenceManager.getInstance().getUserId()) {
            //房主启动直播界面点击开启视频按钮
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                if (!roomManager.isShowPublishingVideo()) {
                    roomManager.startVideo();
                    iv_host_video_icon.setImageResource(R.drawable.icon_guanshipin);
                    changeOtherVideoIcon(-1);//播放他人视频状态变关闭视频
                }
            }
        } else {
            //本人在他房间做连麦人时点击开启视频按钮
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                String host_stream_id = getHostStreamId();//主播streamID
                boolean is_playing_last = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), host_stream_id);//主播是否在播视频
                if (is_playing_last) {
                    roomManager.switchVideoPlay(host_stream_id, roomManager.isShowPublishingVideo());
                } else {
                    roomManager.switchVideoPlay(host_stream_id, true);
                }
                String current_playing_streamID = roomManager.getCurrentPlayingVideoStreamID();
                boolean is_playing_current = isEqualsStreamId(current_playing_streamID, host_stream_id);
                iv_host_video_icon.setImageResource(is_playing_current ? R.drawable.icon_guanshipin : R.drawable.icon_kaishipin);   //点击时改变流状态
                if (is_playing_current) {
                    changeOtherVideoIcon(-1);//播放他人视频状态变关闭视频
                }
                if (TextUtils.isEmpty(current_playing_streamID) && !roomManager.isPublishingVideo()) {
                    showVoiceRoomBG(); //显示房间背景
                } else {
                    hideVoiceRoomBG();  //隐藏房间背景
                }
            }
        }
    }

    /**
     * Seat -1 means the owner's icon; while own video plays, the small publish view is shown. For
     * a seat, the back live view is shown instead. Either way, every other icon is reset.
     */
    public void changeMyVideoIcon(int seat, boolean myVideoPlaying) {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        if (roomManager == null) return;
        if (seat == -1) {//房主
            if (myVideoPlaying) {
                roomManager.showSmallViewPublish();
                iv_host_video_icon.setImageResource(R.drawable.icon_guanshipin);
            } else {
                iv_host_video_icon.setImageResource(R.drawable.icon_kaishipin);
            }
            changeOtherVideoIcon(-1);//播放他人视频状态变关闭视频
        } else {//麦序
            ImageView imgKaiKaiShipin = getSeatImgVideoIcon(seat);
            if (myVideoPlaying) {
                roomManager.showBackViewLive();
                imgKaiKaiShipin.setImageResource(R.drawable.icon_guanshipin);
            } else {
                imgKaiKaiShipin.setImageResource(R.drawable.icon_kaishipin);
            }
            changeOtherVideoIcon(seat);//播放他人视频状态变关闭视频
        }
    }

    /**
     * 在显示开启视频的情况下播放他人视频，只对房主和本人来说 
     * 要满足连麦和推流同时成功 
     * 切换当前主播的状态
     */
    public void changeOtherVideoIcon(int seat_num) {
        // Resets icons other than seat_num to icon_kaishipin: the host icon unless seat_num is -1,
        // and each other seat's icon unless its stream is playing with no local preview shown over
        // publishing.
        if (seat_num != -1) {//说明不是房主
            iv_host_video_icon.setImageResource(R.drawable.icon_kaishipin);
        }
        if (seat_map != null) {
            Iterator<Map.Entry<Integer, TalkUserList.SeatData>> iter = seat_map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, TalkUserList.SeatData> entry = iter.next();
                final int seat = entry.getKey();
                if (seat != seat_num) {
                    RoomManager roomManager = RoomController.getInstance().getRoomManager();
                    if (roomManager != null) {
                        boolean is_playing = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), seat_map.get(seat).getStream_id());//UI显示关闭视频条件：停止他人播放视频且停止我自己推流
                        if (!is_playing || (roomManager.isShowPublishingVideo() && roomManager.isPublishingVideo())) {
                            ImageView imgKaiKaiShipin = getSeatImgVideoIcon(seat);
                            imgKaiKaiShipin.setImageResource(R.drawable.icon_kaishipin);
                        }

                    }
                }
            }
        }
    }

    /**
     * 防止空指针，判断正在播放的流是否等于待播流
     */
    private boolean isEqualsStreamId(String streamId1, String streamId2) {
        // Null and empty ids never match: ("", "") gives false and ("a", "a") gives true.
        return !TextUtils.isEmpty(streamId1) && !TextUtils.isEmpty(streamId2) && (streamId1.equals(streamId2));
    }

    /**
     * Shows a seat's video icon when the seat is occupied with video 1, and returns whether its
     * stream is the one playing. The icon choice mirrors setHostIcon, with the local-preview case
     * limited to the current user's seat. A seat without video hides the icon and stops its stream
     * if it was playing, otherwise passes it to activateVideoPlayStream with false.
     */
    private boolean setVideoIcon(TalkUserList.SeatData seatData) {
        boolean isPlayingLast = false;   //是否正在播放
        int seat = seatData.getSeat();
        String streamId = seatData.getStream_id();
        // 当前麦位有视频标志
        ImageView imgKaiKaiShipin = getSeatImgVideoIcon(seat);
        if (seatData.getUid() != 0 && seatData.getVideo() == 1) {
            imgKaiKaiShipin.setVisibility(View.VISIBLE);
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                isPlayingLast = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), streamId);//麦上待播流是否已经在播放
                if (isPlayingLast && !roomManager.isShowPublishingVideo()) {
                    imgKaiKaiShipin.setImageResource(R.drawable.icon_guanshipin);
                } else if (!isPlayingLast && roomManager.isShowPublishingVideo() && roomManager.isPublishingVideo() && seatData.getUid() == PreferenceManager.getInstance().getUserId()) {
                    //当前流被暂停预览本地视频
                    imgKaiKaiShipin.setImageResource(R.drawable.icon_guanshipin);
                } else {
                    imgKaiKaiShipin.setImageResource(R.drawable.icon_kaishipin);
                    roomManager.activateVideoPlayStream(streamId, false);
                }
            }
        } else {
            imgKaiKaiShipin.setVisibility(View.GONE);
            imgKaiKaiShipin.setImageResource(R.drawable.icon_kaishipin);
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                boolean is_playing_last = isEqualsStreamId(roomManager.getCurrentPlayingVideoStreamID(), streamId);//该麦位是否在播视频
                if (is_playing_last) {
                    roomManager.switchVideoPlay(streamId, false);
                } else {
                    roomManager.activateVideoPlayStream(streamId, false);
                }
            }


        }
        return isPlayingLast;

    }

    /**
     * Both background calls are ignored when there is no room helper.
     */
    public void showVoiceRoomBG() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            baseRoomHelper.showVoiceRoomBG();
        }
    }

    public void hideVoiceRoomBG() {
        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        if (baseRoomHelper != null) {
            baseRoomHelper.hideVoiceRoomBG();
        }
    }

    /**
     * These delegates call the room helper without a null check, so RoomController must hold a
     * helper whenever they run.
     */
    public void getMicList(long room_id) {
        RoomController.getInstance().getBaseRoomHelper().getMicList(room_id);
    }

    public void closeUserMic(long uid) {
        RoomController.getInstance().getBaseRoomHelper().closeUserMic(uid);
    }

    public void showGiftView(long uid, String nick_name, String avator) {
        RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter().getWidgetsHelper().showGiftView(uid, nick_name, avator);
    }

    public TalkUserList getMicList() {
        return RoomController.getInstance().getBaseRoomHelper().getMicList();
    }

    public void doUpMicBySeat(long uid, int seat) {
        RoomController.getInstance().getBaseRoomHelper().doUpMicBySeat(uid, seat);
    }

    public boolean isMicOn() {
        return RoomController.getInstance().getBaseRoomHelper().isMicOn();
    }

    public void onMicEnabled(boolean isMicEnable) {
        RoomController.getInstance().getBaseRoomHelper().onMicEnabled(isMicEnable);
    }

    public void onMicChecked(boolean isMicChecked) {
        RoomController.getInstance().getBaseRoomHelper().onMicChecked(isMicChecked);
    }

    public void toggleMic(boolean enabled) {
        RoomController.getInstance().getBaseRoomHelper().toggleMic(enabled);
    }

    //邀请排麦上麦
    public void inviteMic(long user_id) {
        RoomController.getInstance().getBaseRoomHelper().inviteMic(user_id);
    }

    //同意某个人上麦排麦
    private void agreeUserUpMic(long user_id) {
        RoomController.getInstance().getBaseRoomHelper().agreeUserMic(user_id);
    }

    /**
     * These three getters run from the field initialisers while the view is being constructed.
     */
    public Map<Integer, TalkUserList.TalkUser> getNewTalkMap() {
        return RoomController.getInstance().getBaseRoomHelper().getNewTalkMap();
    }

    public Map<Integer, TalkUserList.TalkUser> getOldTalkMap() {
        return RoomController.getInstance().getBaseRoomHelper().getOldTalkMap();
    }

    public Map<Integer, TalkUserList.SeatData> getSeatMap() {
        return RoomController.getInstance().getBaseRoomHelper().getSeatMap();
    }

    /**
     * Screen coordinates of a seat, x then y. A number outside 1 to 8 gives seat1's position.
     */
    public int[] getlocation(int position) {
        int[] location = new int[2];
        View view = getSeatView(position);
        view.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
        return location;
    }

    public int[] getlocation() {
        int[] location = new int[2];
        civ_voice_host_avatar.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
        return location;
    }

    /**
     * Uses seat1's measured width as the seat size. If it is 0, the views are measured again; if
     * it is still 0, as for a hidden view, 75 dp converted to px is returned.
     */
    public int getSeatViewMeasure() {
        int x_or_y;
        if (seat1.getMeasuredWidth() != 0) {
            x_or_y = seat1.getMeasuredWidth();
        } else {
            //重新测量下view
            measureView();
            if (seat1.getMeasuredWidth() != 0) {
                x_or_y = seat1.getMeasuredWidth();
            } else {
                //当View被影藏时，测量的数据都是0，但是此时的0并不是真实数据，但是不能让为0，此时给个定值
                x_or_y = OtherUtils.dpToPx(75);

            }
        }
        return x_or_y;

    }

    /**
     * Same for the host avatar, with an 85 dp fallback.
     */
    public int getAnchorAvatorViewMeasure() {
        int x_or_y;
        if (civ_voice_host_avatar.getMeasuredWidth() != 0) {
            x_or_y = civ_voice_host_avatar.getMeasuredWidth();
        } else {
            //重新测量下view
            measureView();
            if (civ_voice_host_avatar.getMeasuredWidth() != 0) {
                x_or_y = civ_voice_host_avatar.getMeasuredWidth();
            } else {
                //当View被影藏时，测量的数据都是0，但是此时的0并不是实际的真实数据，但是不能0，此时给个定值
                x_or_y = OtherUtils.dpToPx(85);
            }
        }
        return x_or_y;
    }


    /**
     * Runs the speaking loops. Each message first checks that the helper, its activity and the
     * room manager exist, that the room type is "voice" and that the activity is not finishing. If
     * any check fails, every pending message is dropped, so the loops end by themselves.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (RoomController.getInstance().getBaseRoomHelper() == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            if (RoomController.getInstance().getBaseRoomHelper().getActivity() == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            if (RoomController.getInstance().getRoomManager() == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            //不是语音房时移除所有消息
            String roomType = RoomController.getInstance().getRoomManager().getRoomType();
            if (!"voice".equals(roomType)) {
                removeCallbacksAndMessages(null);
                return;
            }
            if (RoomController.getInstance().getBaseRoomHelper().getActivity().isFinishing()) {
                removeCallbacksAndMessages(null);
                return;
            }
            switch (msg.what) {
                // Host play loop: one pass, then a repost after 1 s.
                case MESSAGE_PLAY_QUALITY_UPDATE_HOST:
                    playQualityUpdateAnimForHost();
                    sendEmptyMessageDelayed(MESSAGE_PLAY_QUALITY_UPDATE_HOST, REFRESH_ANIM_INTERVAL);
                    break;
                case MESSAGE_PLAY_QUALITY_UPDATE_1:
                case MESSAGE_PLAY_QUALITY_UPDATE_2:
                case MESSAGE_PLAY_QUALITY_UPDATE_3:
                case MESSAGE_PLAY_QUALITY_UPDATE_4:
                case MESSAGE_PLAY_QUALITY_UPDATE_5:
                case MESSAGE_PLAY_QUALITY_UPDATE_6:
                case MESSAGE_PLAY_QUALITY_UPDATE_7:
                case MESSAGE_PLAY_QUALITY_UPDATE_8:
                    // Per-seat play loop: one pass with the bundle's data, then a fresh Message
                    // with the same code and bundle is posted 1 s later, so removeMessages(seat +
                    // 100) still finds it.
                    Bundle bundle = (Bundle) msg.obj;
                    String streamID = bundle.getString("streamID");
                    int seat = bundle.getInt("seat");
                    TalkUserList.SeatData seatData = (TalkUserList.SeatData) bundle.getSerializable("seatData");
                    playQualityUpdateAnim(streamID, seat, seatData);
                    Message message = Message.obtain();
                    message.what = msg.what;
                    message.obj = bundle;
                    sendMessageDelayed(message, REFRESH_ANIM_INTERVAL);
                    break;

                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_1:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_2:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_3:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_4:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_5:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_6:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_7:
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_8:
                    // Cancel code back to seat number: 206 - 200 gives seat 6.
                    int cancel_seat = msg.what - 200;
                    updateSeatMicStatus(cancel_seat, false);
                    break;
                case MESSAGE_PLAY_QUALITY_UPDATE_CANCEL_HOST:
                    updateHostMicStatus(false);
                    break;

                //上麦 收到publish回调做的操作
                case MESSAGE_PUBLISH_QUALITY_UPDATE_HOST: {
                    // Owner publish loop, repeating every second until its code is removed.
                    publishQualityUpdateAnimForHost();
                    sendEmptyMessageDelayed(MESSAGE_PUBLISH_QUALITY_UPDATE_HOST, REFRESH_ANIM_INTERVAL);
                    break;
                }
                case MESSAGE_PUBLISH_QUALITY_UPDATE: {
                    // Own-seat publish loop under code 100, using the same repost scheme as the
                    // play loop.
                    Bundle bundle1 = (Bundle) msg.obj;
                    int seat1 = bundle1.getInt("seat");
                    TalkUserList.SeatData seatData1 = (TalkUserList.SeatData) bundle1.getSerializable("seatData");
                    publishQualityUpdateAnim(seat1, seatData1);
                    Message message1 = Message.obtain();
                    message1.what = MESSAGE_PUBLISH_QUALITY_UPDATE;
                    message1.obj = bundle1;
                    sendMessageDelayed(message1, REFRESH_ANIM_INTERVAL);
                    break;
                }
            }
        }
    }

}
