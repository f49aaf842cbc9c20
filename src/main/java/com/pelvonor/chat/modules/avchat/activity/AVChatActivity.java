/*
 * Runs the screen for a one-to-one audio or video call, from ringing or dialling through
 * connection to the live call. State is shared through the AVChatController singleton: its helper
 * holds the host and peer ids, chat type, origin and role, and its manager runs the media.
 * onCreate registers the activity with the helper, sets up views and video surfaces, fetches the
 * peer's profile and pricing through showInfo, and picks the ringing or connecting layout.
 * Accepting goes from acceptCall to doReceive, then to hasCoin's balance check, then to receive,
 * which asks the controller to accept. The public onCallEstablish switches to the in-call layout,
 * and the back key and hang-up or refuse buttons end, refuse or cancel through the controller.
 */
package com.pelvonor.chat.modules.avchat.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brivivo.demo.wutasdk.WTBeautyController;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopReportView;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video_chat_ann;
import com.pelvonor.chat.modules.avchat.AVChatSoundPlayer;
import com.pelvonor.chat.modules.avchat.GiftPopwindow;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.avchat.manager.AVChatHelper;
import com.pelvonor.chat.modules.avchat.manager.AVChatManager;
import com.pelvonor.chat.modules.avchat.widgets.ToggleListener;
import com.pelvonor.chat.modules.avchat.widgets.ToggleState;
import com.pelvonor.chat.modules.avchat.widgets.ToggleView;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment3;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.protect.ProtectActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.widgets.ViewLive;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.customview.FiveHeartDialog;
import com.zego.livedemo5.floating.FloatingLayer;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives the callbacks from the ToggleView controls, which forward into the same click
 * dispatch as the plain buttons.
 */
public class AVChatActivity extends BaseActivity implements View.OnClickListener, ToggleListener {
    private static final String TAG = AVChatActivity.class.getSimpleName();

    private View topRoot;
    private View middleRoot;
    private View mute_speaker_hangup;
    private View bottomRoot;
    private View mAvchatHeadRoot;

    private LinearLayout speed_loading_ll;
    private SimpleDraweeView speed_loading_avator;
    private TextView speed_loading_name;
    private TextView speed_loading_location_age;
    private TextView speed_loading_connection;
    private TextView speed_loading_sign;

    private Chronometer chronometer;
    private TextView coins_per_minute_calling;
    private TextView ll_notice;
    private TextView coinsPerMinuteTV;

    private View refuse_receive;
    private TextView refuseTV;
    private TextView receiveTV;
    private TextView tv_refuse;
    private LinearLayout ll_receive;

    private ImageView gift;

    private TextView avchat_video_id;
    private TextView avchat_video_nickname;
    private TextView avchat_video_fav;
    private TextView avchat_video_report;
    private SimpleDraweeView avchat_video_avator;
    private SimpleDraweeView sdv_protect;

    private ToggleView speakerToggle;
    private ToggleView muteVoiceToggle;
    private ToggleView switchCameraToggle;
    private ToggleView muteToggle;

    private ImageView avchat_voice_mute;
    private ImageView avchat_dating_gift;

    private View hangup;

    /**
     * Set true in onCreate and in the dating login callback. enableToggle consumes it, so the four
     * toggles are enabled once, on the first established call event.
     */
    private boolean shouldEnableToggle;

    /**
     * Last avatar path seen in a showInfo response; it starts empty, so the first non-empty avatar
     * always replaces it.
     */
    private String avatar = "";

    private BeautyDialogFragment beautyDialogFragment;
    private BeautyDialogFragment3 beautyDialogFragment3;

    private WTBeautyController wtBeautyController;

    private GiftPopwindow giftPopwindow;
    /**
     * Window-space bottom edge of the top control bar. It is measured only while it is still zero,
     * so a measurement that returns zero is retried on the next setTopRoot call.
     */
    private double topRootHeight;
    /**
     * False until a showInfo response arrives, and then false only when both the local user and
     * the peer have gender 1. It gates the per-minute rate text and the timer.
     */
    private boolean isShowMoney;

    /**
     * Read once when the activity is constructed and decides in onCreate which beauty panel gets
     * built.
     */
    private boolean wtEnabled = MyApplication.wtEnabled;
    /**
     * True only for a callee whose call came from "room". doBusiness then skips starting the
     * manager, and acceptCall starts it when the call is answered.
     */
    private boolean isInRoom = false;
    /**
     * Set in onStop and cleared in onResume, so the manager's onResume runs only when the screen
     * comes back from being stopped, not after a plain pause.
     */
    private boolean isStop = false;
    /**
     * Created with the activity, so it posts onto the main thread's looper. It carries the balance
     * check retries, the delayed accept and the popup auto-dismiss, and onDestroy clears all of
     * them.
     */
    Handler handler = new Handler();
    /**
     * Counts failed balance-check requests. Failures one to four schedule a retry, and the fifth
     * shows a network toast instead.
     */
    private int receiveErrCount = 0;
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private KeyguardManager mKeyguardManager;
    /**
     * Guards initViews so that a second call neither looks up views again nor attaches duplicate
     * listeners.
     */
    private boolean init;
    /**
     * Coin balance from initData or setCoin, handed to each new gift window.
     */
    private long has_coins;
    private ImageView hangUpImg;
    private FiveHeartDialog fiveHeartDialog;
    /**
     * Relation score from the latest showInfo response. systemNoticeMsg compares it with an
     * incoming score to detect a rise from below 5 to 5 or more.
     */
    private int current_heart;
    /**
     * Filled by getCoinsPerMinute with either the host id or the identifier, depending on the
     * branch taken. systemNoticeMsg shows the five-heart dialog only when it equals the local
     * user's id.
     */
    private String custom_id;
    /**
     * Becomes true once initData receives an announcement. setTime shows the notice bar only when
     * this flag is set.
     */
    private boolean isShowNotice;
    /**
     * Posted by doReceive to start the balance check, and posted again after one second when that
     * request fails.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            hasCoin();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so the value is already in place while the base
        // class initialises.
        permissionManifest = AVChatController.permissionManifest;
        super.onCreate(savedInstanceState);

        forbiddenScreenCapture();

        setSwipeBackEnable(false);
        hideStatusBar();

        setContentView(R.layout.activity_av_chat);

        // The helper keeps this activity; showInfo later reads it back from there to hide the
        // loading panel.
        getAvChatHelper().setActivity(this);
        // Gift messages are parsed into the gift item plus the coin_log entry keyed by the local
        // user id. If there is no entry for that id, getJSONObject throws JSONException, which is
        // printed, and no popup appears.
        AVChatController.getInstance().setAVChatCallBack(new AVChatController.AVChatCallBack() {
            @Override
            public void onNewMessageByGift(JSONObject jsonObject) {
                try {
                    GiftList.GiftItem items = JSON.parseObject(jsonObject.toString(), GiftList.GiftItem.class);
                    JSONObject object = jsonObject.getJSONObject("coin_log");
                    String userId = String.valueOf(PreferenceManager.getInstance().getUserId());
                    JSONObject user_json = object.getJSONObject(userId);
                    Coin_log coin_log = JSON.parseObject(user_json.toString(), Coin_log.class);
                    showLocalMsg(items.getName(), items.getFilename(), String.valueOf(coin_log.getMoney()), String.valueOf(coin_log.getCoins()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        if (wtEnabled) {
            initWTBeauty();
        } else {
            initBeauty();
        }
        // Views must be bound before the surfaces, the manager start and showInfo, because their
        // callbacks write into these fields.
        initViews();

        initViewLive();
        doBusiness();
        // Dating calls go straight to the connecting layout for both roles. Other calls show the
        // answer/refuse panel: the host gets a cancel-only panel and the connecting tone, and the
        // callee gets both buttons and the ring tone.
        if ("dating".equals(getAvChatHelper().getCreated_from())) {
            if (getAvChatHelper().isHost()) {
                shouldEnableToggle = true;
                showInfo(true);
                showConnection();
            } else {
                showInfo(false);
                showConnection();
            }
        } else {
            if (getAvChatHelper().isHost()) {
                showInfo(true);
                setRefuseReceive(true);
                setCancel(true);
                shouldEnableToggle = true;
                setTopRoot(false);
                setMiddleRoot(true);
                setBottomRoot(false);
                AVChatSoundPlayer.instance().setStreamType(AudioManager.STREAM_MUSIC);
                AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.CONNECTING);
            } else {
                showInfo(false);
                setRefuseReceive(true);
                shouldEnableToggle = true;
                setTopRoot(false);
                setMiddleRoot(true);
                setBottomRoot(false);
                AVChatSoundPlayer.instance().setStreamType(AudioManager.STREAM_MUSIC);
                AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.RING);
            }
        }

        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);// 初始化键盘管理器
        mKeyguardLock = mKeyguardManager.newKeyguardLock("unLock");// 获取键盘锁，参数是lock的标记

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when onResume acquires the
        // lock, and ON_AFTER_RELEASE keeps it lit briefly after onPause releases it.
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE | PowerManager.FULL_WAKE_LOCK, "MyWakeLock");
        // Runs last, after the wake lock exists, and fetches the balance and announcement in the
        // background.
        initData();
    }

    /**
     * Starts the media session according to role and origin. The host always starts at once. A
     * dating callee starts and then, inside the login completion callback, enables the toggles and
     * begins accepting on its own. A "room" callee waits until acceptCall. An empty origin starts
     * at once. Any other origin starts nothing here.
     */
    public void doBusiness() {
        if (getAvChatHelper().isHost()) {
            getAvChatManager().doBusiness();
        } else {
            if ("dating".equals(getAvChatHelper().getCreated_from())) {
                getAvChatManager().doBusiness(new IZegoLoginCompletionCallback() {
                    @Override
                    public void onLoginCompletion(int i, ZegoStreamInfo[] zegoStreamInfos) {
                        shouldEnableToggle = true;
                        doReceive();
                    }
                });
            } else if ("room".equalsIgnoreCase(getAvChatHelper().getCreated_from())) {
                isInRoom = true;
            } else if ("".equals(getAvChatHelper().getCreated_from())) {
                getAvChatManager().doBusiness();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every onResume acquires the wake lock and every onPause releases it, so acquires and
        // releases stay paired across repeated pause/resume cycles.
        mKeyguardLock.disableKeyguard();
        wakeLock.acquire();
        if (isStop)
            getAvChatManager().onResume();
        isStop = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mKeyguardLock.reenableKeyguard();
        if (wakeLock != null)
            wakeLock.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    /**
     * Looked up on every call rather than cached, so it always reflects the controller's current
     * helper.
     */
    public AVChatHelper getAvChatHelper() {
        return AVChatController.getInstance().getAvChatHelper();
    }

    public AVChatManager getAvChatManager() {
        return AVChatController.getInstance().getAvChatManager();
    }

    /**
     * The small view is marked as not big. The manager then owns both surfaces for local and
     * remote video.
     */
    private void initViewLive() {
        ViewLive vl_big_view = (ViewLive) findViewById(R.id.vl_big_view);
        ViewLive vl_view = (ViewLive) findViewById(R.id.vl_view);
        vl_view.setBigView(false);
        getAvChatManager().initViews(this, vl_big_view, vl_view);
    }

    private void initViews() {
        if (!init) {
            speed_loading_ll = findViewById(R.id.speed_loading_ll);
            speed_loading_avator = findViewById(R.id.speed_loading_avator);
            speed_loading_name = findViewById(R.id.speed_loading_name);
            speed_loading_location_age = findViewById(R.id.speed_loading_location_age);
            speed_loading_connection = findViewById(R.id.speed_loading_connection);
            speed_loading_sign = findViewById(R.id.speed_loading_sign);

            topRoot = findViewById(R.id.avchat_video_top_control);
            chronometer = topRoot.findViewById(R.id.avchat_video_time);
            coins_per_minute_calling = topRoot.findViewById(R.id.avchat_coins_per_minute_calling);
            ll_notice = topRoot.findViewById(R.id.ll_notice);

            mAvchatHeadRoot = findViewById(R.id.avchat_video_head);
            // On KitKat and later the head panel is pushed below the status bar, with a 10 dp top
            // gap and a 10 dp right gap. For example, a 72 px status bar at density 3 gives a top
            // margin of 72 + 30 = 102 px.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAvchatHeadRoot.getLayoutParams();
                int statusBarHeightPx = ScreenUtil.getStatusBarHeight(this);

                lp.setMargins(0, statusBarHeightPx + OtherUtils.dpToPx(10), OtherUtils.dpToPx(10), 0);
                mAvchatHeadRoot.setLayoutParams(lp);
            }
            avchat_video_nickname = mAvchatHeadRoot.findViewById(R.id.avchat_video_name);
            avchat_video_id = mAvchatHeadRoot.findViewById(R.id.avchat_video_id);
            avchat_video_fav = mAvchatHeadRoot.findViewById(R.id.avchat_video_fav);
            avchat_video_report = mAvchatHeadRoot.findViewById(R.id.avchat_video_report);
            avchat_video_avator = mAvchatHeadRoot.findViewById(R.id.avchat_video_avator);
            sdv_protect = mAvchatHeadRoot.findViewById(R.id.avchat_video_protect);

            // Loads the protect badge as an animated image from the asset host. Passing the old
            // controller lets Fresco reuse the view's existing controller.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(ApiUtils.getAssetHost() + "assets/api/room/ward/icon.webp"))
                    .setAutoPlayAnimations(true)
                    .setOldController(sdv_protect.getController())
                    .build();

            sdv_protect.setController(controller);
            sdv_protect.setOnClickListener(this);
            avchat_video_report.setOnClickListener(this);
            avchat_video_fav.setOnClickListener(this);
            avchat_video_avator.setOnClickListener(this);

            middleRoot = findViewById(R.id.avchat_video_middle_control);
            coinsPerMinuteTV = middleRoot.findViewById(R.id.avchat_video_coins_per_minute);

            refuse_receive = middleRoot.findViewById(R.id.avchat_video_refuse_receive);
            refuseTV = refuse_receive.findViewById(R.id.refuse);
            receiveTV = refuse_receive.findViewById(R.id.receive);
            tv_refuse = refuse_receive.findViewById(R.id.tv_refuse);
            ll_receive = middleRoot.findViewById(R.id.ll_receive);

            refuseTV.setOnClickListener(this);

            // Accept is wired through NoDoubleClickListener with 1000 instead of this activity's
            // onClick, so the switch below has no case for it.
            receiveTV.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    acceptCall();
                }
            });

            bottomRoot = findViewById(R.id.avchat_video_bottom_control);
            ImageView switchCameraImg = bottomRoot.findViewById(R.id.avchat_switch_camera);
            // The camera-switch button is hidden for a local user of gender 1.
            switchCameraImg.setVisibility(PreferenceManager.getInstance().getUserGender() == 1 ? View.GONE : View.VISIBLE);
            avchat_voice_mute = bottomRoot.findViewById(R.id.avchat_video_mute);
            avchat_dating_gift = bottomRoot.findViewById(R.id.avchat_dating_gift);
            // All four toggles start disabled and stay that way until enableToggle runs on call
            // establishment. Their toggle events return through toggleOn and toggleOff into
            // onClick.
            switchCameraToggle = new ToggleView(switchCameraImg, ToggleState.DISABLE, this);
            muteToggle = new ToggleView(avchat_voice_mute, ToggleState.DISABLE, this);
            hangUpImg = bottomRoot.findViewById(R.id.avchat_video_logout);
            hangUpImg.setOnClickListener(this);

            ImageView avchat_meiyan = bottomRoot.findViewById(R.id.speed_dating_meiyan);
            avchat_meiyan.setOnClickListener(this);

            avchat_dating_gift.setOnClickListener(this);
            // The beauty button is shown only for video calls.
            if (getAvChatHelper().isVideo()) {
                avchat_meiyan.setVisibility(View.VISIBLE);
            } else {
                avchat_meiyan.setVisibility(View.GONE);
            }

            // Separate mute, speaker and hang-up group used by the voice-call layout;
            // setSwitchVideoVoice decides whether it is shown.
            mute_speaker_hangup = findViewById(R.id.avchat_audio_mute_speaker_huangup);
            muteVoiceToggle = new ToggleView(mute_speaker_hangup.findViewById(R.id.avchat_voice_mute), ToggleState.DISABLE, this);
            speakerToggle = new ToggleView(mute_speaker_hangup.findViewById(R.id.avchat_voice_loudspeaker), ToggleState.DISABLE, this);

            hangup = mute_speaker_hangup.findViewById(R.id.avchat_voice_logout);
            hangup.setOnClickListener(this);
            init = true;
        }
    }

    /**
     * Fetches the local coin balance and an optional call announcement. When showErrorCode reports
     * an error, nothing is applied. Tapping the notice opens a web view only when the announcement
     * type is "link", and type_id is used as the URL. Network errors are ignored.
     */
    private void initData() {
        String code = "coins|ann&" + "code=" + "video_chat_ann";
        String url = ApiUtils.getApiUserInfo(code);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (MySingleton.showErrorCode(AVChatActivity.this, response)) return;

                            Video_chat_ann video_chat_ann = JSON.parseObject(response.toString(), Video_chat_ann.class);
                            setCoin(Long.valueOf(video_chat_ann.getCoins()));

                            Video_chat_ann.AnnBean ann = video_chat_ann.getAnn();

                            if (ann != null) {
                                ll_notice.setText(ann.getContent());
                                isShowNotice = true;
                                ll_notice.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if ("link".equalsIgnoreCase(ann.getType())) {
                                            MyWebView.getInstance()
                                                    .setTitle(ann.getTitle())
                                                    .setUrl(ann.getType_id())
                                                    .show(AVChatActivity.this);
                                        }
                                    }
                                });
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
        request.setTag(TAG);
        // Volley adds timeout times multiplier on each retry, so a multiplier of 1.0 doubles the
        // timeout. The attempts wait 5, 10, 20 and 40 seconds: one try and three retries.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Besides storing the balance, it pushes it into the most recent gift window, if one has been
     * created.
     */
    public void setCoin(long coins) {
        has_coins = coins;
        if (giftPopwindow != null) {
            giftPopwindow.setData(has_coins);
        }

    }

    /**
     * Only acts on video calls after initViews has run. The head panel always takes the opposite
     * visibility of the loading panel, so passing GONE reveals the head.
     */
    public void avBgVisibility(int visibility) {
        if (getAvChatHelper().isVideo() && speed_loading_ll != null) {
            speed_loading_ll.setVisibility(visibility);
            mAvchatHeadRoot.setVisibility(speed_loading_ll.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    private void setRefuseReceive(boolean show) {
        refuse_receive.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Passing true hides the answer button and leaves a single cancel button. The label is set to
     * cancel whatever the argument is.
     */
    public void setCancel(boolean cancel) {
        ll_receive.setVisibility(cancel ? View.GONE : View.VISIBLE);
        tv_refuse.setText(R.string.cancel);
    }

    /**
     * Measures the bar even when it is being hidden. A GONE bar can report a zero rect, which
     * leaves topRootHeight at zero for the next attempt.
     */
    private void setTopRoot(boolean show) {
        topRoot.setVisibility(show ? View.VISIBLE : View.GONE);

        if (topRootHeight == 0) {
            Rect frame = new Rect();
            topRoot.getGlobalVisibleRect(frame);
            topRootHeight = frame.bottom;
        }
    }

    private void setMiddleRoot(boolean show) {
        middleRoot.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the bottom bar keeps its layout space while hidden.
     */
    private void setBottomRoot(boolean show) {
        bottomRoot.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Loads the peer's profile and pricing and fills both the loading panel and the in-call head
     * panel. The peer is the identifier when this side is host and the host id otherwise. Video
     * calls read the video price and money fields, and voice calls read the voice ones. Any
     * exception, such as a missing price field or a non-numeric id, is printed and the rest of the
     * UI update is skipped. It is run again whenever a relation-score notice arrives.
     */
    public void showInfo(final boolean isOutgoing) {
        String uidParams = getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId();
        String code = "relation_score|vip_data|video_chat_price|video_chat_money|voice_chat_price|voice_chat_money|roomid|is_fav|uid|nickname|avatar|gender|live_level|wealth_level|city|age|sign" + "&uid=" + uidParams;
        String url = ApiUtils.getApiUserInfo(code);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            long chat_price;
                            long chat_money;

                            if (getAvChatHelper().isVideo()) {
                                chat_price = response.getLong("video_chat_price");
                                chat_money = response.getLong("video_chat_money");
                            } else {
                                chat_price = response.getLong("voice_chat_price");
                                chat_money = response.getLong("voice_chat_money");
                            }

                            user = JSON.parseObject(response.toString(), User.class);
                            // Marks the peer as a man when its gender is 1. For a peer who is not,
                            // and whose stream is already playing, the loading panel is hidden at
                            // once.
                            getAvChatHelper().setMan(user.getGender() == 1);

                            if (!getAvChatHelper().isMan() && getAvChatManager().isPlaySucc()) {
                                ((AVChatActivity) getAvChatHelper().getActivity()).avBgVisibility(View.GONE);
                            }
                            current_heart = user.getRelation_score();
                            int userGender = user.getGender();
                            String hostId = getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId();
                            Spanned logText;
                            // The id here is the same peer id that was requested. A value of -1
                            // gives empty rate text, and a non-numeric id throws into the catch
                            // below.
                            int hostIdInt = Integer.parseInt(hostId);
                            if (hostIdInt == -1) {
                                logText = Html.fromHtml("");
                            } else {
                                logText = getCoinsPerMinute(chat_price, chat_money, isOutgoing, userGender);
                            }

                            //我是男 对方也是男 不显示积分数量
                            if (PreferenceManager.getInstance().getUserGender() == 1 && userGender == 1) {
                                isShowMoney = false;
                                coinsPerMinuteTV.setText("");
                            } else {
                                isShowMoney = true;
                                coinsPerMinuteTV.setText(logText);
                            }

                            speed_loading_name.setText(user.getNickname());
                            speed_loading_avator.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
                            // A null city becomes an empty string. For example, a null city with
                            // age 25 yields " 25岁".
                            speed_loading_location_age.setText((user.getCity() != null ? user.getCity() : "") + " " + user.getAge() + "岁");
                            speed_loading_sign.setText(user.getSign());
                            // Padding is added only for a non-empty signature, so an empty one
                            // takes up no bubble space.
                            if (!TextUtils.isEmpty(user.getSign())) {
                                int padding = OtherUtils.dpToPx(5);
                                speed_loading_sign.setPadding(padding, padding, padding, padding);
                            }

                            avchat_video_nickname.setText(user.getNickname());
                            avchat_video_id.setText(String.format(getResources().getString(R.string.search_id), user.getUid()));
                            // The follow button shows only while is_fav is 0; fav() hides it again
                            // after a successful follow.
                            avchat_video_fav.setVisibility(user.getIs_fav() == 0 ? View.VISIBLE : View.GONE);

                            avchat_video_avator.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));

                            if (!avatar.equalsIgnoreCase(user.getAvatar())) {
                                avatar = user.getAvatar();
                            }

                            // The same rate text is reused on the in-call top bar, which setTime
                            // shows once the call connects.
                            coins_per_minute_calling.setText(logText);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setTag(TAG);
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Builds the per-minute rate line and records custom_id from a role and gender table. Outgoing
     * with local gender 1 gives consume price and the host id. Outgoing otherwise gives gain money
     * and the identifier when the peer is gender 1, else consume price and the host id. Incoming
     * with local gender 2, or with a gender-1 peer, gives gain money and the host id. Any other
     * incoming case gives consume price and the identifier. For example, incoming, local 1, peer
     * 2, price 60 gives "消耗60金币/分钟" and the identifier.
     */
    private Spanned getCoinsPerMinute(long chat_price, long chat_money, boolean isOutgoing, int userGender) {
        Spanned logText;

        if (isOutgoing) {
            if (PreferenceManager.getInstance().getUserGender() == 1) {
                logText = Html.fromHtml(setText("消耗", chat_price + "", "金币/分钟"));
                custom_id = getAvChatHelper().getHostId();
            } else {
                if (userGender == 1) {
                    logText = Html.fromHtml(setText("增加", chat_money + "", "积分/分钟"));
                    custom_id = getAvChatHelper().getIdentifier();
                } else {
                    logText = Html.fromHtml(setText("消耗", chat_price + "", "金币/分钟"));
                    custom_id = getAvChatHelper().getHostId();
                }
            }
        } else {
            if (PreferenceManager.getInstance().getUserGender() == 2) {
                logText = Html.fromHtml(setText("增加", chat_money + "", "积分/分钟"));
                custom_id = getAvChatHelper().getHostId();
            } else {
                if (userGender == 1) {
                    logText = Html.fromHtml(setText("增加", chat_money + "", "积分/分钟"));
                    custom_id = getAvChatHelper().getHostId();
                } else {
                    logText = Html.fromHtml(setText("消耗", chat_price + "", "金币/分钟"));
                    custom_id = getAvChatHelper().getIdentifier();
                }
            }
        }
        return logText;
    }

    /**
     * Returns HTML with a white label and unit around a yellow amount. For example, ("增加", "30",
     * "积分/分钟") becomes three font spans that Html.fromHtml turns into one styled line.
     */
    private String setText(String label, String amount, String unit) {
        String text = "<font color='#ffffff'>" + label + "</font><font color='#fbda30'>" +
                amount + "</font><font color='#ffffff'>" + unit + "</font>";
        return text;
    }

    private void acceptCall() {
        /**
         * 1.如果在房间:看需不需要float->false
         * 2.离开房间
         * 3.拨打换成为其他状态
         */
        if (RoomController.getInstance().isInRoom()) {
            // A floating room is logged out and its floating layer closed. A full-screen room has
            // its helper closed and its activity finished and detached.
            if (RoomController.getInstance().isNeedFloat()) {
                RoomController.getInstance().logoutBeforeRoom();
                RoomController.getInstance().setClose(true);
                FloatingLayer.getInstance(MyApplication.applicationContext).close();
                RoomController.getInstance().setNeedFloat(false);

            } else {
                RoomController.getInstance().getBaseRoomHelper().onClose();
                Activity ac = RoomController.getInstance().getBaseRoomHelper().getActivity();
                if (ac != null) {
                    ac.finish();
                }
                RoomController.getInstance().getBaseRoomHelper().setActivity(null);
            }
            // Starting the call session, the connecting layout and the balance check is deferred
            // 200 ms, after the room teardown calls above.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAvChatManager().doBusiness();
                    showConnection();
                    doReceive();
                }
            }, 200);

        } else {
            // A callee from a room skipped the manager start in doBusiness, so it starts here on
            // answer.
            if (isInRoom) {
                getAvChatManager().doBusiness();
            }
            showConnection();
            doReceive();
        }
    }

    /**
     * Switches to the connecting layout and stops the ring or connecting tone. Video shows the
     * bottom bar, and voice hides it and shows the audio control group. The rate text's final
     * visibility follows isShowMoney, which overrides what setSwitchVideoVoice just set.
     */
    private void showConnection() {
        if (getAvChatHelper().isVideo()) {
            setTopRoot(true);
            setRefuseReceive(false);
            setMiddleRoot(true);
            setBottomRoot(true);
            setNickNameGift(false);
            setSwitchVideoVoice(false);
            chronometer.setVisibility(View.GONE);
            coins_per_minute_calling.setVisibility(View.GONE);
            ll_notice.setVisibility(View.GONE);
            coinsPerMinuteTV.setVisibility(isShowMoney ? View.VISIBLE : View.GONE);

        } else {
            setTopRoot(true);
            setRefuseReceive(false);
            setMiddleRoot(true);
            setBottomRoot(false);
            setNickNameGift(false);
            setSwitchVideoVoice(true);
            chronometer.setVisibility(View.GONE);
            coins_per_minute_calling.setVisibility(View.GONE);
            ll_notice.setVisibility(View.GONE);
            coinsPerMinuteTV.setVisibility(isShowMoney ? View.VISIBLE : View.GONE);
        }
        AVChatSoundPlayer.instance().stop();
    }


    /**
     * Only the callee checks its balance before accepting; the host waits for the other side.
     */
    private void doReceive() {
        if (!getAvChatHelper().isHost()) {
            handler.post(runnable);
        }
    }

    public void setNickNameGift(boolean show) {
        mAvchatHeadRoot.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * With isVoiceChat true the audio control group shows and the rate text hides. With false the
     * group hides and the rate text follows isShowMoney.
     */
    private void setSwitchVideoVoice(boolean isVoiceChat) {
        if (isShowMoney) {
            coinsPerMinuteTV.setVisibility(isVoiceChat ? View.GONE : View.VISIBLE);
        } else {
            coinsPerMinuteTV.setVisibility(View.GONE);
        }

        mute_speaker_hangup.setVisibility(isVoiceChat ? View.VISIBLE : View.GONE);
    }

    /**
     * Decides whether the callee may accept. It requests prices, coins and gender for the peer id.
     * A local user of gender 2, or both sides gender 1, accept at once. Otherwise it accepts when
     * the response's coins are at least the per-minute price. For example, price 60 with 45 coins
     * opens the recharge dialog, and both of its buttons refuse the call with NO_COIN. A parsing
     * exception neither accepts nor retries.
     */
    private void hasCoin() {
        String uidParams = getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId();
        String code = "video_chat_price|voice_chat_price|coins|gender&uid=" + uidParams;
        String url = ApiUtils.getApiUserInfo(code);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            long chat_price;
                            if (getAvChatHelper().isVideo()) {
                                chat_price = response.getLong("video_chat_price");
                            } else {
                                chat_price = response.getLong("voice_chat_price");
                            }
                            User user = JSON.parseObject(response.toString(), User.class);

                            long coins = user.getCoins();
                            if (PreferenceManager.getInstance().getUserGender() == 2) {
                                receive();
                            } else {
                                if (PreferenceManager.getInstance().getUserGender() == 1 && user.getGender() == 1) {
                                    receive();
                                } else {
                                    if (coins >= chat_price) {
                                        receive();
                                    } else {
                                        OnekeyRechargeView.getInstance()
                                                .setYesClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        AVChatController.getInstance().chatRefuse(getAvChatHelper().getChatType(),
                                                                getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId(),
                                                                AVChatController.RefuseAction.NO_COIN.getValue());
                                                    }
                                                })
                                                .setDismissClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        AVChatController.getInstance().chatRefuse(getAvChatHelper().getChatType(),
                                                                getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId(),
                                                                AVChatController.RefuseAction.NO_COIN.getValue());
                                                    }
                                                })
                                                .show(AVChatActivity.this, CreateInType.AVCHAT.getValue());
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
                // The count builds up across retries. For example, four failures schedule four
                // retries one second apart, and the fifth failure shows the toast and stops.
                receiveErrCount++;
                if (receiveErrCount >= 5) {
                    ToastUtils.getInstance().showToast(getApplicationContext(), "网络连接异常，请检查您的网络");
                } else {
                    handler.postDelayed(runnable, 1000);
                }
            }
        });
        request.setTag(TAG);
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Accepts with the call type and the host id, whatever this side's role.
     */
    private void receive() {
        AVChatController.getInstance().acceptCall(getAvChatHelper().getChatType(), getAvChatHelper().getHostId());
    }

    //通话时长重新设置
    public void onCallEstablish() {
        // The speaker is turned on before the layout changes. For voice calls, the manager's
        // changeSpeaker runs one second later.
        AVChatSoundPlayer.instance().stop();
        getAvChatManager().enableSpeaker(true);

        // Video shows the top bar, the bottom bar and the head, and hides the middle panel. Voice
        // keeps the middle panel, hides the bottom bar and ends with the head visible, because
        // showGift runs after setNickNameGift(false).
        if (getAvChatHelper().isVideo()) {
            enableToggle();
            // On the video path this passes true, which shows the notice bar when an announcement
            // exists. The voice path passes false and hides it.
            setTime(true);
            setTopRoot(true);
            setMiddleRoot(false);
            setBottomRoot(true);
            setNickNameGift(true);
            setSwitchVideoVoice(false);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAvChatManager().changeSpeaker();
                }
            }, 1000);
            enableToggle();
            setTime(false);
            setTopRoot(true);
            setRefuseReceive(false);
            setMiddleRoot(true);
            setBottomRoot(false);
            setNickNameGift(false);
            showGift();
            setSwitchVideoVoice(true);
            hideLoadLayout();
        }
        //开启麦克风
        getAvChatManager().enableMic(true);

    }

    /**
     * Hides each loading child separately while leaving speed_loading_ll itself visible.
     */
    private void hideLoadLayout() {
        speed_loading_avator.setVisibility(View.GONE);
        speed_loading_name.setVisibility(View.GONE);
        speed_loading_location_age.setVisibility(View.GONE);
        speed_loading_connection.setVisibility(View.GONE);
        speed_loading_sign.setVisibility(View.GONE);
    }

    /**
     * One-shot: after the first successful run the flag is cleared, so later calls do nothing
     * until the flag is set again.
     */
    private void enableToggle() {
        if (shouldEnableToggle) {
            switchCameraToggle.enable();
            muteToggle.enable();
            muteVoiceToggle.enable();
            speakerToggle.enable();
            shouldEnableToggle = false;
        }
    }

    /**
     * Same effect as setNickNameGift(true): it shows the head panel.
     */
    public void showGift() {
        mAvchatHeadRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Restarts the call timer from now. The timer and rate line are shown only when isShowMoney is
     * set, and the notice bar additionally needs isShowNotice.
     */
    private void setTime(boolean isVoiceChat) {

        if (isShowMoney) {
            chronometer.setVisibility(View.VISIBLE);
            coins_per_minute_calling.setVisibility(View.VISIBLE);
            if (isShowNotice) {
                ll_notice.setVisibility(isVoiceChat ? View.VISIBLE : View.GONE);
            }
        } else {
            chronometer.setVisibility(View.GONE);
            coins_per_minute_calling.setVisibility(View.GONE);
            ll_notice.setVisibility(View.GONE);
        }

        chronometer.setBase(SystemClock.elapsedRealtime());
        // Computed right after setBase, so the difference is about zero and the value is 0. The
        // format then becomes "00:%s", and 65 seconds into the call it displays "00:01:05".
        int hour = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 / 60);
        chronometer.setFormat("0" + String.valueOf(hour) + ":%s");

        chronometer.start();
    }

    /**
     * The controller and the dialog are linked both ways: the dialog sends its callbacks to the
     * controller, and the controller holds the dialog.
     */
    public void initWTBeauty() {
        wtBeautyController = new WTBeautyController(this);
        beautyDialogFragment = new BeautyDialogFragment();
        beautyDialogFragment.setBeautyCallback(wtBeautyController);
        wtBeautyController.set(beautyDialogFragment);
    }

    public void initBeauty() {
        beautyDialogFragment3 = new BeautyDialogFragment3();
    }

    /**
     * onCreate builds only one of the two fragments, so one panel at most appears. The isAdded
     * check prevents showing a panel that is already attached.
     */
    public void showBeautyPanel() {


        if (beautyDialogFragment != null && !beautyDialogFragment.isAdded()) {
            beautyDialogFragment.show(getSupportFragmentManager(), "BeautyDialogFragment");
        }

        if (beautyDialogFragment3 != null && !beautyDialogFragment3.isAdded()) {
            beautyDialogFragment3.show(getSupportFragmentManager(), "BeautyDialogFragment3");
        }
    }

    /**
     * Shows a centred "gift received" popup, built once and reused. Coins take priority over
     * money, and a value of "0" or empty is skipped. For example, coins "0" and money "20" give
     * "+20积分". Each call cancels the pending dismiss and schedules a new one three seconds later.
     */
    private void showLocalMsg(String giftName, String giftImageUrl, String money, String coins) {
        if (msgPop == null) {
            ViewGroup anchor = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.avchat_gift_present_success_pop, null);
            anchor.findViewById(R.id.avchat_present_success_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissLocalMsg();
                }
            });
            msgPop = new PopupWindow(anchor, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            msgPop.setFocusable(true);
            // A background drawable is set so the outside-touchable setting can dismiss the popup
            // on older Android versions.
            msgPop.setBackgroundDrawable(new BitmapDrawable());
            msgPop.setAnimationStyle(R.anim.bottom_in);
            msgPop.setOutsideTouchable(true);
        }
        TextView tv_title = msgPop.getContentView().findViewById(R.id.tv_title);
        ImageView gift_info_image = msgPop.getContentView().findViewById(R.id.gift_info_image);
        TextView gift_info_name = msgPop.getContentView().findViewById(R.id.gift_info_name);
        TextView gift_info_coins = msgPop.getContentView().findViewById(R.id.gift_info_coins);
        tv_title.setText("收到礼物");
        if (giftName != null) {
            gift_info_name.setText(giftName);
        }
        if (giftImageUrl != null) {
            OtherUtils.displayImage(AVChatActivity.this, giftImageUrl, gift_info_image);
        }
        String priceStr = "";
        if (coins != null && coins.isEmpty() == false && !"0".equalsIgnoreCase(coins)) {
            priceStr = "+" + coins + "金币";
        } else if (money != null && money.isEmpty() == false && !"0".equalsIgnoreCase(money)) {
            priceStr = "+" + money + "积分";
        }
        gift_info_coins.setText(priceStr);

        // Showing is skipped while the activity is finishing, but the auto-dismiss is still
        // scheduled.
        if (!isFinishing())
            msgPop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        handler.removeCallbacks(dismissGiftRun);
        handler.postDelayed(dismissGiftRun, 3 * 1000);
    }

    /**
     * Created lazily by showLocalMsg and then kept for reuse; onDestroy dismisses it if it is
     * showing.
     */
    private PopupWindow msgPop;

    public void dismissLocalMsg() {
        if (msgPop != null && msgPop.isShowing() && !isFinishing()) {
            msgPop.dismiss();
        }
    }

    /**
     * Scheduled by showLocalMsg. Earlier pending copies are removed first, so repeated gifts
     * restart the three-second window.
     */
    Runnable dismissGiftRun = new Runnable() {
        @Override
        public void run() {
            dismissLocalMsg();
        }
    };


    @Override
    protected void systemNoticeMsg(Context mContext, Intent intent) {
        super.systemNoticeMsg(mContext, intent);
        try {

            String msg = intent.getStringExtra("msg");

            // A message that merely contains "type" but lacks the key makes getString return null.
            // The resulting exception is caught by the outer handler.
            if (msg != null && msg.contains("type")) {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(msg);
                if (jsonObject.getString("type").equals("user_relation")) {

                    // The inner try keeps a bad score value or a dialog failure from skipping the
                    // showInfo refresh below.
                    try {
                        String score = jsonObject.getJSONObject("data").getString("score");
                        if (current_heart < 5 && Integer.valueOf(score) >= 5 && custom_id != null && custom_id.equalsIgnoreCase(PreferenceManager.getInstance().getUserId() + "")) {
                            if (fiveHeartDialog == null) {
                                fiveHeartDialog = new FiveHeartDialog(this);
                            }
                            fiveHeartDialog.showFiveHeartDialog(getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Passes this side's host role as isOutgoing, so the rate text is rebuilt from
                    // the same perspective as in onCreate.
                    showInfo(getAvChatHelper().isHost());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects the user field to be loaded; the follow button's click handler checks that first. A
     * success hides the follow button, and a failure shows the server's err_msg. This request is
     * not tagged with TAG, unlike the others.
     */
    public void fav() {

        String code = "&fuid=" + user.getUid();
        String urlUserFavCreate = ApiUtils.getApiUserFavCreate(code);
        JsonObjectRequest request = new JsonObjectRequest(urlUserFavCreate, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("status") && response.getString("status").equals("ok")) {
                                ToastUtils.getInstance().showToast(AVChatActivity.this, "关注成功");
                                avchat_video_fav.setVisibility(View.GONE);
                            } else if (response.has("err_msg") && response.getString("err_msg") != null) {
                                ToastUtils.getInstance().showToast(AVChatActivity.this, response.getString("err_msg"));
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
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing every handler callback also drops pending balance retries, the delayed accept
        // and the popup auto-dismiss, so none of them runs after destruction.
        AVChatController.getInstance().stopTimer();

        AVChatSoundPlayer.instance().stop();

        handler.removeCallbacksAndMessages(null);

        if (giftPopwindow != null) {
            giftPopwindow.dismiss();
            giftPopwindow.dismissLocalMsg();
        }
        if (msgPop != null && msgPop.isShowing()) {
            msgPop.dismiss();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the call once it is established: the host calls chatEnd and the callee calls
        // chatEndAnswer. Before that, it refuses when the answer button is visible and cancels
        // otherwise. The key is then passed on to super in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.w(TAG, "onKeyDown: ");
            if (AVChatController.getInstance().mAvChatStatus == AVChatController.AVChatStatus.eAVChatEstablish) {
                if (getAvChatHelper().isHost()) {
                    AVChatController.getInstance().chatEnd(getAvChatHelper().getChatType(),
                            getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId(), null);
                } else {
                    AVChatController.getInstance().chatEndAnswer(getAvChatHelper().getChatType(),
                            getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId(), null);
                }
            } else {
                if (ll_receive.getVisibility() == View.VISIBLE) {
                    AVChatController.getInstance().chatRefuse(getAvChatHelper().getChatType(),
                            getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId(),
                            AVChatController.RefuseAction.DEFAULT.getValue());
                } else {
                    AVChatController.getInstance().chatCancel(getAvChatHelper().getChatType(),
                            getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId());
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.speed_dating_meiyan:
                showBeautyPanel();
                break;
            // Both mute buttons toggle the mic. Only avchat_voice_mute's icon is updated, and that
            // field is bound to the bottom bar's R.id.avchat_video_mute view.
            case R.id.avchat_video_mute:
            case R.id.avchat_voice_mute:
                getAvChatManager().changeMic();
                avchat_voice_mute.setImageResource(getAvChatManager().getMicState() ? R.drawable.supei_mute : R.drawable.supei_mute_close);
                break;
            case R.id.avchat_voice_loudspeaker:
                getAvChatManager().changeSpeaker();
                break;
            case R.id.avchat_video_logout:
            case R.id.avchat_voice_logout:
                if (getAvChatHelper().isHost()) {
                    AVChatController.getInstance().chatEnd(getAvChatHelper().getChatType(),
                            getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId(), null);
                } else {
                    AVChatController.getInstance().chatEndAnswer(getAvChatHelper().getChatType(),
                            getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId(), null);
                }
                break;
            case R.id.avchat_switch_camera:
                getAvChatManager().switchCamera();
                break;
            // Same rule as the back key before connection: a visible answer button means refuse,
            // and otherwise the call is cancelled.
            case R.id.refuse:
                if (ll_receive.getVisibility() == View.VISIBLE) {
                    AVChatController.getInstance().chatRefuse(getAvChatHelper().getChatType(),
                            getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId(),
                            AVChatController.RefuseAction.DEFAULT.getValue());
                } else {
                    AVChatController.getInstance().chatCancel(getAvChatHelper().getChatType(),
                            getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId());
                }
                break;
            case R.id.avchat_dating_gift:

                // Each tap builds a fresh gift window with the current balance and replaces the
                // previous reference, so setCoin updates only the latest one.
                giftPopwindow = new GiftPopwindow(this, getWindow().getDecorView(), has_coins);
                giftPopwindow.show(user);
                break;
            case R.id.avchat_video_fav:
                // This action and the two below need a profile loaded by showInfo with a non-zero
                // uid; before that, the tap does nothing.
                if (user != null && user.getUid() != 0) {
                    fav();
                }
                break;
            case R.id.avchat_video_report:
                if (user != null && user.getUid() != 0) {
                    PopReportView.getInstance()
                            .setType("user")
                            .setType_id(user.getUid())
                            .setTo_uid(String.valueOf(user.getUid()))
                            .show(this);
                }
                break;
            case R.id.avchat_video_avator:
                if (user != null && user.getUid() != 0) {
                    Intent intent = new Intent(this, HomepageActivity.class);
                    intent.putExtra("uid", user.getUid());
                    startActivity(intent);
                }
                break;

            case R.id.avchat_video_protect:
                Intent intent = new Intent();
                intent.setClass(this, ProtectActivity.class);
                // The protect screen receives the peer id together with the type "chat".
                intent.putExtra("user_id", getAvChatHelper().isHost() ? getAvChatHelper().getIdentifier() : getAvChatHelper().getHostId());
                intent.putExtra("type", "chat");
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void toggleOn(View v) {
        onClick(v);
    }

    @Override
    public void toggleOff(View v) {
        onClick(v);
    }

    @Override
    public void toggleDisable(View v) {

    }


    /**
     * Holds a value only for the getter and setter pair below.
     */
    private int mGitNumber;

    public int getmGitNumber() {
        return mGitNumber;
    }

    public void setmGitNumber(int i) {
        mGitNumber = i;
    }

}
