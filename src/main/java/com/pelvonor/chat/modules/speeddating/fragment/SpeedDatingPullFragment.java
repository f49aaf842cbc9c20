/*
 * Runs a repeating speed-dating match loop: a coloured loading phase, a join request that returns
 * either a partner or a no-match screen, a partner video preview with a countdown, and then a
 * video call, a skip or a fresh loop. setViewBgAnimation starts each loop, and joinDating ends its
 * loading phase. The join response wires up playback, MQTT topics and a periodic heartbeat, while
 * Handler messages time the video reveal, the scrolling tips and the robbed banner. Shared flags
 * (mIsLoadingAnimation, isDating, mIsConnectionTime, mRenderingStart) decide which steps may run,
 * and onPause and onDestroy tear down the timers, playback and subscriptions.
 */
package com.pelvonor.chat.modules.speeddating.fragment;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.CircleTextProgressbar;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.customview.SpeedVerticalScrollTextView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DatingLoadingText;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingMsgHelper;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingPullHelper;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.modules.speeddating.model.JoinDating;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Also observes SpeedDatingMsgHelper: each notified String is parsed as a JSON message, and an
 * end-of-dating type restarts the loop through setGirlRobbed.
 */
public class SpeedDatingPullFragment extends BaseFragment implements Observer {
    public static final String TAG = SpeedDatingPullFragment.class.getSimpleName();
    private View mRootView;
    private View mHead;
    private LinearLayout mRobbedLayout;
    private FrameLayout mVedioLayout;
    private FrameLayout mVedio;
    private LinearLayout mLoadingLayout;
    private SimpleDraweeView mLoadingAvator;
    private TextView mLoadingName;
    private TextView mLoadinLoacationAge;
    private TextView mLoadingSign;
    private SimpleDraweeView mLoading;
    private View layout_man;
    private TextView tv_id;
    private TextView tv_name;
    private TextView tv_fav;
    private SimpleDraweeView sd_avator;
    private CircleTextProgressbar tv_count_down;
    private LinearLayout mCoutDownLayout;
    private View rl_no_data;
    private TextView tv_next;
    private View btn_refresh;
    private View btn_see_again;
    private View btn_next;
    private SpeedVerticalScrollTextView mScrollTextView;
    private View rl_girl1;
    private View rl_girl2;
    private ImageView img_girl1;
    private ImageView img_girl2;
    private TextView tv_no_data_title;
    private TextView tv_intro;
    private NoDoubleClickListener noDoubleClickListener;
    private LinearLayout mChangeAccept;
    /**
     * Partner currently on screen; the video handshake passes it to setVideoView and fav reads its
     * id.
     */
    private JoinDating mJoinDating;

    /**
     * Message codes for mHandler. REFRESH_SCROLL ticks the tip text, REFRESH_ROBBED hides the
     * banner, and the two VIDEO_UPDATE codes time the reveal of the partner video.
     */
    private static final int REFRESH_JOIN_DATING = 101;
    private static final int REFRESH_SCROLL = 102;
    private static final int REFRESH_ROBBED = 103;
    private static final int REFRESH_VIDEO_UPDATE_MIN = 104;
    private static final int REFRESH_VIDEO_UPDATE_MAX = 105;
    private List<String> mScrolTextViewList;
    private View mViewBg;
    private int mColorFrom;
    private int mColorTo;
    /**
     * Every timed step of the loop is a message or runnable on this handler, so removing the
     * matching messages cancels that step.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Starts a new loop unless the fragment has been detached; in that case it only
                // clears pending join timers and the dating heartbeat.
                case REFRESH_JOIN_DATING:
                    if (isDetached()) {
                        removeMsgJoinDating();
                        removeHeartBeat();
                    } else {
                        setViewBgAnimation();
                    }
                    break;
                case REFRESH_SCROLL:
                    try {
                        // Removing any queued tick first keeps a single chain of scroll messages,
                        // even if REFRESH_SCROLL is sent again while one is pending.
                        mHandler.removeMessages(REFRESH_SCROLL);
                        mScrollTextView.next();
                        if (mScrolTextViewList != null && mScrolTextViewList.size() != 0) {
                            // Picks the tip by mNumber modulo the list size; with three tips and
                            // mNumber 4 the index is 1. The chain reposts itself every 1500 ms
                            // until the colour animation ends or is cancelled, or the fragment
                            // pauses.
                            mScrollTextView.setText(mScrolTextViewList.get((int) (mNumber % mScrolTextViewList.size())));
                        }
                        mNumber++;
                        mHandler.sendEmptyMessageDelayed(REFRESH_SCROLL, 1500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REFRESH_ROBBED:
                    mRobbedLayout.setVisibility(View.GONE);
                    break;
                // Fires CONNECTION_TIME_MIN after a partner is shown. If the first frame has
                // already rendered, the video is revealed now. Otherwise REFRESH_VIDEO_UPDATE_MAX
                // is queued, and onPlay can still reveal the video and cancel that message before
                // it fires.
                case REFRESH_VIDEO_UPDATE_MIN:
                    mIsConnectionTime = true;
                    if (mRenderingStart) {
                        mRenderingStart = false;
                        setVideoView(mJoinDating);
                    } else {
                        mHandler.sendEmptyMessageDelayed(REFRESH_VIDEO_UPDATE_MAX, CONNECTION_TIME_MAX);
                    }

                    break;

                // No frame within CONNECTION_TIME_MIN plus CONNECTION_TIME_MAX (1000 + 4000 = 5000
                // ms after the partner arrived) drops this partner and starts a new loop.
                case REFRESH_VIDEO_UPDATE_MAX:
                    setViewBgAnimation();
                    break;
            }
        }
    };

    private SpeedDatingPullHelper speedDatingPullHelper;
    private List<JoinDating> list = new ArrayList<>();
    private Activity mActivity;
    private Context mContext;
    /**
     * Room id sent with each heartbeat; it is reset to 0 when a join starts, and on a call or
     * close.
     */
    private int mRoomId = 0;
    /**
     * Heartbeat period in seconds; mHeartBeatRun multiplies it by 1000, so 3 gives 3000 ms.
     */
    private int HearBeatInterval = 3;
    /**
     * True only while a partner's countdown is set up, so the robbed banner shows at most once per
     * partner.
     */
    private boolean mCanShowGirlRobbed;
    /**
     * While true, joinDating sends nothing. It is set on pause and after a call starts, and
     * cleared on resume, on a failed call and by the skip and search-again buttons.
     */
    private boolean isDating = false;
    /**
     * Counter that picks the next tip; it is never reset, so tips continue from where the previous
     * loop stopped.
     */
    private long mNumber = 0;
    /**
     * Id of the current partner; empty means there is no partner to refuse or call.
     */
    private String mIdentify;
    /**
     * Length in milliseconds of the coloured loading phase; 0 switches setViewBgAnimation to the
     * spinner-only path. Each join response replaces it with that partner's dating_loading_time,
     * so it shapes the next loop, not the current one.
     */
    private long mSpeedLoadingTime = 1000;
    /**
     * Ensures only one loading phase runs at a time; it stays true from setViewBgAnimation until
     * the join response or error arrives.
     */
    private boolean mIsLoadingAnimation;

    /**
     * Minimum wait and extra wait, in milliseconds, for the partner's first video frame.
     */
    private static long CONNECTION_TIME_MIN = 1000;
    private static long CONNECTION_TIME_MAX = 4000;
    /**
     * Set once CONNECTION_TIME_MIN has passed. Together with mRenderingStart it forms a two-flag
     * handshake, so the video is revealed by whichever of the two events comes second.
     */
    private boolean mIsConnectionTime;
    private PLVideoTextureView mPl_video;
    /**
     * Set when the player reports state 0 for the current partner.
     */
    private boolean mRenderingStart;
    private SimpleDraweeView mViewOverAnimation;
    private RelativeLayout mViewOverRl;
    /**
     * MQTT server and topics of the current partner, replaced on each join response; subscribe and
     * unSubscribe read dating_server_topic.
     */
    private String room_chat_server;
    private ArrayList<String> dating_server_topic;

    public String getRoom_chat_server() {
        return room_chat_server;
    }

    public void setRoom_chat_server(String room_chat_server) {
        this.room_chat_server = room_chat_server;
    }

    public ArrayList<String> getDating_server_topic() {
        return dating_server_topic;
    }

    public void setDating_server_topic(ArrayList<String> dating_server_topic) {
        this.dating_server_topic = dating_server_topic;
    }

    /**
     * Both overloads store the host. mContext serves views, requests and images; mActivity is used
     * to start calls and to close the screen.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    /**
     * The inflated view is cached across view recreation, so initView and the observer
     * registration run once. A cached view is removed from its old parent first, because a view
     * can have only one parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_speed_dating_pull, container, false);
            initView();
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        // Each resume lifts the pause-time block on joinDating and clears the loading guard, so
        // setViewBgAnimation starts a fresh loop.
        super.onResume();
        initListData();
        isDating = false;
        mIsLoadingAnimation = false;
        setViewBgAnimation();
    }

    /**
     * Undoes what the loop set up. isDating = true keeps joinDating from sending, and a join
     * response that arrives while paused is dropped by the isResumed check.
     */
    @Override
    public void onPause() {
        super.onPause();
        unSubscribe();
        if (speedDatingPullHelper != null) {
            speedDatingPullHelper.stopPlay();
        }
        isDating = true;
        removeHeartBeat();
        removeMsgJoinDating();
        romveRobbedMessage();
        showLayout(false, false);
        // Passing null removes every message and runnable, including mHeartBeatRun.
        // removeHeartBeat is still called above because it also restarts the app-wide heartbeat.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.removeMessages(REFRESH_SCROLL);
    }

    @Override
    public void onDestroy() {
        // Removing the observer here pairs with addObserver in initView, which runs once per
        // cached root view.
        super.onDestroy();
        SpeedDatingMsgHelper.getInstance().deleteObserver(this);
        unSubscribe();
        if (speedDatingPullHelper != null) {
            speedDatingPullHelper.stopPlay();
        }
        romveRobbedMessage();
        mHandler.removeMessages(REFRESH_SCROLL);
    }

    private void initView() {
        SpeedDatingMsgHelper.getInstance().addObserver(this);
        mHead = mRootView.findViewById(R.id.rl_title);
        mRobbedLayout = mRootView.findViewById(R.id.ll_robbed);
        // On API 19 and above, the title bar and robbed banner are pushed down by the status bar
        // height. The casts require both views to sit in a FrameLayout.
        if (Build.VERSION.SDK_INT >= 19) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mHead.getLayoutParams();
            layoutParams.setMargins(0, ScreenUtil.getStatusBarHeight(mContext), 0, 0);
            mHead.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams robbedLayout = (FrameLayout.LayoutParams) mRobbedLayout.getLayoutParams();
            robbedLayout.setMargins(0, ScreenUtil.getStatusBarHeight(mContext), 0, 0);
            mRobbedLayout.setLayoutParams(robbedLayout);
        }
        // The listener must exist before the setOnClickListener calls below, since they pass this
        // field.
        initNoDoubleClickListener();
        mVedioLayout = mRootView.findViewById(R.id.speed_dating_fl);
        mVedio = mRootView.findViewById(R.id.speed_dating_vedio);
        mLoadingLayout = mRootView.findViewById(R.id.speed_dating_loading_ll);
        mLoadingAvator = mRootView.findViewById(R.id.speed_dating_loading_avator);
        mLoadingName = mRootView.findViewById(R.id.speed_dating_loading_name);
        mLoadinLoacationAge = mRootView.findViewById(R.id.speed_dating_loading_location_age);
        mLoadingSign = mRootView.findViewById(R.id.speed_dating_loading_sign);
        mLoading = mRootView.findViewById(R.id.speed_dating_loading);
        layout_man = mRootView.findViewById(R.id.layout_man);
        tv_name = mRootView.findViewById(R.id.speed_dating_name);
        tv_fav = mRootView.findViewById(R.id.speed_dating_fav);
        tv_id = mRootView.findViewById(R.id.speed_dating_id);
        sd_avator = mRootView.findViewById(R.id.speed_dating_avator);
        tv_count_down = mRootView.findViewById(R.id.tv_count_down);
        mCoutDownLayout = mRootView.findViewById(R.id.ll_count_down);
        rl_no_data = mRootView.findViewById(R.id.rl_no_data);
        tv_next = mRootView.findViewById(R.id.tv_next);
        btn_refresh = mRootView.findViewById(R.id.btn_refresh);
        btn_next = mRootView.findViewById(R.id.btn_next);
        btn_see_again = mRootView.findViewById(R.id.btn_see_again);
        rl_girl1 = mRootView.findViewById(R.id.rl_girl1);
        rl_girl2 = mRootView.findViewById(R.id.rl_girl2);
        img_girl1 = mRootView.findViewById(R.id.img_girl1);
        img_girl2 = mRootView.findViewById(R.id.img_girl2);
        tv_no_data_title = mRootView.findViewById(R.id.tv_no_data_title);
        tv_intro = mRootView.findViewById(R.id.tv_intro);
        mChangeAccept = mRootView.findViewById(R.id.speed_dating_change_accept_ll);
        mScrollTextView = mRootView.findViewById(R.id.speed_dating_scroll_tv);
        mRootView.findViewById(R.id.speed_dating_close).setOnClickListener(noDoubleClickListener);
        mRootView.findViewById(R.id.speed_dating_nodate_close).setOnClickListener(noDoubleClickListener);
        btn_refresh.setOnClickListener(noDoubleClickListener);
        btn_next.setOnClickListener(noDoubleClickListener);
        btn_see_again.setOnClickListener(noDoubleClickListener);
        tv_fav.setOnClickListener(noDoubleClickListener);
        mViewBg = mRootView.findViewById(R.id.speed_dating_pull_bg);
        sd_avator.setOnClickListener(noDoubleClickListener);
        mViewOverRl = mRootView.findViewById(R.id.speed_dating_pull_rl);
        mViewOverAnimation = mRootView.findViewById(R.id.speed_dating_pull_ani);
        // A single helper instance is reused for every partner's playback for the fragment's
        // lifetime.
        speedDatingPullHelper = new SpeedDatingPullHelper();
        initScrollTextView();
    }

    /**
     * Shows the profile and video area before the first loop; the no-match panel stays hidden.
     */
    private void initListData() {
        showLayout(true, false);
    }

    /**
     * Loads the rotating tips from a JSON string in preferences; parse failures are ignored. An
     * empty result falls back to one string resource, so after this the list always holds at least
     * one tip for REFRESH_SCROLL.
     */
    private void initScrollTextView() {
        mScrolTextViewList = new ArrayList<>();
        String datingtext = PreferenceManager.getInstance().getDatingLoadingText();
        if (!datingtext.isEmpty()) {
            try {
                DatingLoadingText datingLoadingText = JSON.parseObject(datingtext, DatingLoadingText.class);
                if (datingLoadingText != null && datingLoadingText.getDating_loading_text().size() > 0) {
                    mScrolTextViewList.addAll(datingLoadingText.getDating_loading_text());
                }
            } catch (Exception e) {
            }

        }
        if (mScrolTextViewList.size() == 0) {
            mScrolTextViewList.add(getActivity().getResources().getString(R.string.speed_dating_scroll));
        }
    }

    /**
     * Starts one loop. It resets the video handshake and robbed state, stops playback and the
     * dating heartbeat, and then takes one of two paths: it animates the background for
     * mSpeedLoadingTime ms and calls joinDating at the end, or, when that time is 0, it shows a
     * spinner and calls joinDating at once. A call made while a loading phase is running is
     * ignored.
     */
    private void setViewBgAnimation() {
        if (!mIsLoadingAnimation) {
            mIsLoadingAnimation = true;
            mIsConnectionTime = false;
            mRenderingStart = false;
            mCoutDownLayout.setVisibility(View.GONE);
            mCanShowGirlRobbed = false;
            speedDatingPullHelper.stopPlay();
            removeHeartBeat();
            showLayout(true, false);
            if (mSpeedLoadingTime != 0) {
                mViewOverRl.setVisibility(View.VISIBLE);
                // Flips the colour direction on every loop: if the last animation started at
                // bg_from, this one runs from bg_to back to bg_from, and vice versa, so the
                // background swings back and forth. On the first call mColorFrom is still 0, so
                // the else branch runs unless bg_from resolves to 0.
                if (getResources().getColor(R.color.speed_dating_bg_from) == mColorFrom) {
                    mColorFrom = getResources().getColor(R.color.speed_dating_bg_to);
                    mColorTo = getResources().getColor(R.color.speed_dating_bg_from);
                } else {
                    mColorFrom = getResources().getColor(R.color.speed_dating_bg_from);
                    mColorTo = getResources().getColor(R.color.speed_dating_bg_to);
                }

                // The tip ticker starts together with the animation and is stopped in its end and
                // cancel callbacks.
                mHandler.sendEmptyMessage(REFRESH_SCROLL);
                // Builds a res URI from the drawable id so Fresco can play the animated resource;
                // passing the old controller lets Fresco reuse it.
                Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.kl)).build();
                DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setOldController(mViewOverAnimation.getController()).build();
                mViewOverAnimation.setController(controller);


                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), mColorFrom, mColorTo);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        mViewBg.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }
                });

                colorAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mHandler.removeMessages(REFRESH_SCROLL);
                        joinDating();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mHandler.removeMessages(REFRESH_SCROLL);
                        joinDating();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                colorAnimation.setDuration(mSpeedLoadingTime);
                colorAnimation.start();
            } else {
                mViewOverRl.setVisibility(View.GONE);
                mHandler.removeMessages(REFRESH_SCROLL);
                mChangeAccept.setVisibility(View.GONE);
                mHead.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                mLoadingAvator.setVisibility(View.INVISIBLE);
                mLoadingName.setVisibility(View.INVISIBLE);
                mLoadinLoacationAge.setVisibility(View.INVISIBLE);
                mLoadingSign.setVisibility(View.INVISIBLE);
                Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.supei_loading)).build();
                DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setOldController(mLoading.getController()).build();
                mLoading.setController(controller);
                joinDating();
            }
        }
    }

    /**
     * Requests a partner. Pending reveal timers are cancelled and the old room id and partner id
     * are cleared before sending, so a previous partner can no longer be refused or called. Any
     * network error or thrown exception clears the guard and calls setViewBgAnimation. The next
     * attempt therefore waits for another loading phase, or is sent at once when mSpeedLoadingTime
     * is 0.
     */
    public void joinDating() {
        if (!isDating) {
            removeMsgJoinDating();
            mRoomId = 0;
            mIdentify = "";
            String url = ApiUtils.getApiRoomJoinDating();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        mViewOverRl.setVisibility(View.GONE);
                        mIsLoadingAnimation = false;
                        // When showErrorCode returns true, mIsLoadingAnimation is cleared, but
                        // nothing here changes the screen or starts a loop; a later button press
                        // or setGirlRobbed call starts one.
                        if (!MySingleton.showErrorCode(mContext, jsonObject)) {
                            // A no-dating action is parsed as a User to get live_list, plus the
                            // optional msg and intro texts for the no-match screen.
                            if (jsonObject.has("action") && "room/no-dating".equalsIgnoreCase(jsonObject.getString("action"))) {
                                User user = JSON.parseObject(jsonObject.toString(), User.class);
                                List<User> live_list = user.getLive_list();
                                String msg = "";
                                if (jsonObject.has("msg")) {
                                    msg = jsonObject.getString("msg");
                                }
                                String intro = "";
                                if (jsonObject.has("intro")) {
                                    intro = jsonObject.getString("intro");
                                }
                                onNoJoinDatingBean(msg, intro, live_list);
                            } else if (isResumed()) {
                                // A partner answered after onPause is dropped, so nothing plays,
                                // subscribes or beats while paused; onResume joins again.
                                JoinDating joinDating = JSON.parseObject(jsonObject.toString(), JoinDating.class);
                                onJoinDatingBean(joinDating);
                                // onJoinDatingBean has already run with the previous
                                // mSpeedLoadingTime. The countdown length stored here is read back
                                // by initCountDown when the video is revealed.
                                PreferenceManager.getInstance().setDatingNextTime(joinDating.getDating_next_time());
                                // Unsubscribing must happen before the topic list is replaced,
                                // because unSubscribe checks the stored list and would otherwise
                                // act on the new partner's topics.
                                unSubscribe();
                                setRoom_chat_server(joinDating.getRoom_chat_server());
                                setDating_server_topic(joinDating.getDating_server_topic());
                                mRoomId = joinDating.getHome_id();
                                mIdentify = joinDating.getId();
                                // The new loading time takes effect from the next
                                // setViewBgAnimation call.
                                mSpeedLoadingTime = joinDating.getDating_loading_time();
                                subscribe();
                                // The heartbeat starts only after mRoomId is set, because its
                                // first tick runs immediately and sends the room id.
                                initHeartBeat();
                            }
                        }
                    } catch (Exception e) {
                        // Reached, for example, when setJoinDatingView meets a non-numeric id; the
                        // loop restarts instead of leaving a half-filled partner view.
                        e.printStackTrace();
                        mViewOverRl.setVisibility(View.GONE);
                        mIsLoadingAnimation = false;
                        setViewBgAnimation();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    mViewOverRl.setVisibility(View.GONE);
                    mIsLoadingAnimation = false;
                    setViewBgAnimation();
                }
            });
            // 5000 ms timeout with no retry, so a slow server leads to a new loop rather than
            // repeated joins.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().
                    addToRequestQueue(jsonObjectRequest);
        }
    }

    /**
     * Sets the call button text: when the price preference equals "1" it shows video_chat_price
     * followed by a fixed unit text, otherwise a fixed label. It then fills the partner view and
     * shows the partner area.
     */
    public void onJoinDatingBean(JoinDating joinDating) {
        if (joinDating != null) {
            if (PreferenceManager.getInstance().getShowDatingPrice().equals("1")) {
                tv_next.setText(joinDating.getVideo_chat_price() + "金币/分钟");
            } else {
                tv_next.setText("接通视频");
            }
            setJoinDatingView(joinDating);
            showLayout(true, false);
        }
    }

    /**
     * Shows the no-match screen. A null msg keeps the previous title and an empty msg shows
     * no_dating_label. Both live-room tiles are hidden first, so stale entries disappear; then up
     * to two entries from live_list are shown, each opening that user's voice room after passing
     * its cover data to RoomController.
     */
    public void onNoJoinDatingBean(String msg, String intro, final List<User> live_list) {
        if (msg != null) {
            tv_no_data_title.setText(msg.isEmpty() ? getString(R.string.no_dating_label) : msg);
        }
        if (intro != null) {
            tv_intro.setText(intro);
        }
        showLayout(false, true);
        btn_see_again.setVisibility(View.VISIBLE);
        rl_girl1.setVisibility(View.GONE);
        rl_girl2.setVisibility(View.GONE);
        if (live_list != null && !live_list.isEmpty()) {
            OtherUtils.displayImage(mContext, live_list.get(0).getRoom_cover(), img_girl1, R.drawable.image_default);
            rl_girl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RoomController.getInstance().setRoom_cover(live_list.get(0).getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(live_list.get(0).getRoom_enter_cover());
                    RoomController.getInstance().startVoiceRoom(mContext, String.valueOf(live_list.get(0).getUid()));
                }
            });
            rl_girl1.setVisibility(View.VISIBLE);
            if (live_list.size() > 1) {
                OtherUtils.displayImage(mContext, live_list.get(1).getRoom_cover(), img_girl2, R.drawable.image_default);
                rl_girl2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomController.getInstance().setRoom_cover(live_list.get(1).getRoom_cover());
                        RoomController.getInstance().setRoom_enter_cover(live_list.get(1).getRoom_enter_cover());
                        RoomController.getInstance().startVoiceRoom(mContext, String.valueOf(live_list.get(1).getUid()));
                    }
                });

                rl_girl2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a partner. It resets any countdown, fills the header and the loading card, starts
     * playback into a new texture view and schedules REFRESH_VIDEO_UPDATE_MIN. The card stays up
     * until the handshake calls setVideoView or REFRESH_VIDEO_UPDATE_MAX starts a new loop.
     */
    private void setJoinDatingView(JoinDating joinDating) {
        if (joinDating != null) {
            mJoinDating = joinDating;
            countDownEnd();
            tv_name.setText(joinDating.getNickname());
            // Long.parseLong throws for a non-numeric id; the exception reaches the catch in
            // joinDating, which starts a new loop.
            tv_id.setText(String.format(mContext.getResources().getString(R.string.search_id), Long.parseLong(joinDating.getId())));
            // The follow button is shown only when is_fav is 0.
            tv_fav.setVisibility(joinDating.getIs_fav() == 0 ? View.VISIBLE : View.GONE);
            sd_avator.setImageURI(OtherUtils.getFileUrl(joinDating.getAvatar()));
            mChangeAccept.setVisibility(View.GONE);
            mHead.setVisibility(View.GONE);

            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoadingAvator.setVisibility(View.VISIBLE);
            mLoadingName.setVisibility(View.VISIBLE);
            mLoadinLoacationAge.setVisibility(View.VISIBLE);
            mLoadingAvator.setImageURI(OtherUtils.getFileUrl(joinDating.getAvatar()));
            mLoadingName.setText(joinDating.getNickname());
            // A null city becomes an empty string; with city "Paris" and age 24, the line reads
            // "Paris 24" followed by the age suffix.
            mLoadinLoacationAge.setText((joinDating.getCity() != null ? joinDating.getCity() : "") + " " + joinDating.getAge() + "岁");
            mLoadingSign.setText(joinDating.getSign());
            mLoadingSign.setVisibility(joinDating.getSign() != null && !joinDating.getSign().isEmpty() ? View.VISIBLE : View.GONE);

            // When the loading time was 0, setViewBgAnimation already set this spinner, so it is
            // set here only in the other case. mSpeedLoadingTime still holds the value from before
            // this response.
            if (mSpeedLoadingTime != 0) {
                Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.supei_loading)).build();
                DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setOldController(mLoading.getController()).build();
                mLoading.setController(controller);
            }
            // Removing the previous texture view keeps one player view in the container per
            // partner.
            mVedio.removeAllViews();
            linkVedio(mJoinDating);
            mHandler.sendEmptyMessageDelayed(REFRESH_VIDEO_UPDATE_MIN, CONNECTION_TIME_MIN);
        }
    }

    /**
     * Three states are used: (true, false) shows the partner area, (false, true) the no-match
     * screen, and (false, false) hides everything.
     */
    private void showLayout(boolean show, boolean showNoData) {
        layout_man.setVisibility(show ? View.VISIBLE : View.GONE);
        mVedioLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        rl_no_data.setVisibility(showNoData ? View.VISIBLE : View.GONE);
    }

    /**
     * With a play URL, the header, the accept buttons and the countdown appear; without one, only
     * the loading card is hidden.
     */
    private void setVideoView(JoinDating joinDating) {
        if (joinDating != null) {
            if (joinDating.getDating_play_url() == null || joinDating.getDating_play_url().isEmpty()) {
                mLoadingLayout.setVisibility(View.GONE);
            } else {
                mHead.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.GONE);
                mChangeAccept.setVisibility(View.VISIBLE);
                initCountDown();
            }

        }
    }

    /**
     * A player is created only for a non-empty play URL. The callback treats state 0 as the first
     * rendered frame: it sets mRenderingStart and, if CONNECTION_TIME_MIN has already passed,
     * cancels the fallback and reveals the video. Example: a frame at 2500 ms cancels the MAX
     * message that was queued at 1000 ms to fire at 5000 ms.
     */
    private void linkVedio(JoinDating joinDating) {
        if (joinDating != null && joinDating.getDating_play_url() != null && !joinDating.getDating_play_url().isEmpty()) {
            speedDatingPullHelper.setOnPlayCallback(new SpeedDatingPullHelper.OnPlayCallback() {
                @Override
                public void onPlay(int stateCode) {
                    if (stateCode == 0) {
                        mRenderingStart = true;
                        if (mIsConnectionTime) {
                            mIsConnectionTime = false;
                            if (mHandler != null) {
                                mHandler.removeMessages(REFRESH_VIDEO_UPDATE_MAX);
                            }
                            setVideoView(mJoinDating);
                        }
                    }
                }
            });
            // Each partner gets a new full-size PLVideoTextureView; the helper receives the view,
            // the URL and the mic setting before playVideo.
            mPl_video = new PLVideoTextureView(mContext);
            mPl_video.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mVedio.addView(mPl_video);
            speedDatingPullHelper.setPLVideoTextureView(mPl_video);
            speedDatingPullHelper.setPlayUrl(joinDating.getDating_play_url());
            speedDatingPullHelper.setMic(joinDating.getMic());
            speedDatingPullHelper.playVideo();
        }
    }

    /**
     * Tells the server the current partner was skipped. mIdentify is cleared before the request
     * goes out, so a second tap sends nothing. The response only goes through showErrorCode; the
     * timeout is 5000 ms with three retries.
     */
    private void refuseDating() {
        if (mIdentify != null && !mIdentify.isEmpty()) {
            final String params = "&uid=" + mIdentify;
            mIdentify = "";
            String url = ApiUtils.getApiRoomRefuseDating(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        MySingleton.showErrorCode(mContext, jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                }
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    /**
     * Suspends the app-wide heartbeat while a partner is shown and runs the first dating beat
     * immediately; removeHeartBeat reverses both.
     */
    private void initHeartBeat() {
        if (MyApplication.hasHeartBeat) {
            MyApplication.getInstance().removeHeartBeat();
        }
        mHandler.post(mHeartBeatRun);
    }

    // Sends the dating heartbeat every HearBeatInterval seconds while suspending the app-wide heartbeat
    Runnable mHeartBeatRun = new Runnable() {

        @Override
        public void run() {
            heartBeat(mRoomId);
            if (MyApplication.hasHeartBeat) {
                MyApplication.getInstance().removeHeartBeat();
            }
            // Reposts itself every HearBeatInterval * 1000 ms (3000 ms for 3) until
            // removeHeartBeat, or clearing all handler callbacks, removes it.
            mHandler.postDelayed(mHeartBeatRun, HearBeatInterval * 1000);
        }
    };

    /**
     * Restarts the app-wide heartbeat when hasHeartBeat is false, then drops the dating runnable.
     * It is called at every loop start, pause and exit; when nothing is pending, removeCallbacks
     * has no effect.
     */
    public void removeHeartBeat() {
        if (!MyApplication.hasHeartBeat) {
            MyApplication.getInstance().postHeartBeat();
        }
        mHandler.removeCallbacks(mHeartBeatRun);
    }


    /**
     * Reports presence with created_in_id set to the given room id; a detached fragment stops the
     * heartbeat instead. A response action of room/join-dating triggers setGirlRobbed, which may
     * show the banner and always starts a new loop.
     */
    private void heartBeat(int created_in_id) {
        if (isDetached()) {
            removeHeartBeat();

        } else {
            String params = "heart_beat&created_in=room&created_in_action=dating&created_in_id=" + created_in_id;
            String url = ApiUtils.getApiUserInfo(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        if (!MySingleton.showErrorCode(mContext, jsonObject)) {
                            if (jsonObject.has("action")) {
                                String action = jsonObject.getString("action");
                                switch (action) {
                                    case "room/join-dating":
                                        setGirlRobbed();
                                        break;
                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                }
            });
            // 5000 ms timeout with no retry; the next tick sends a fresh beat anyway.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    /**
     * Countdown length in seconds, reloaded from preferences on each reveal.
     */
    private int mCoutDownTime;

    /**
     * Runs when the video is revealed. The ring is visible only when the time-display preference
     * is 1, but the timer runs either way. This also opens the window in which the robbed banner
     * may show.
     */
    private void initCountDown() {
        mCoutDownLayout.setVisibility(PreferenceManager.getInstance().getDatingTimeDisplay() == 1 ? View.VISIBLE : View.GONE);
        mCanShowGirlRobbed = true;
        mCoutDownTime = PreferenceManager.getInstance().getDatingNextTime();
        tv_count_down.setText(String.valueOf(mCoutDownTime));
        countDownUpdate();
    }

    /**
     * The ring counts down mCoutDownTime * 1000 ms, computed in int arithmetic. When progress
     * reaches 0 it stops and starts a new loop, so an unanswered partner is replaced; e.g. 15
     * seconds gives 15000 ms.
     */
    private void countDownUpdate() {
        tv_count_down.setTimeMillis(mCoutDownTime * 1000);
        tv_count_down.start();
        tv_count_down.setCountdownProgressListener(0, new CircleTextProgressbar.OnCountdownProgressListener() {
            @Override
            public void onProgress(int what, int progress) {
                if (progress == 0) {
                    tv_count_down.stop();
                    setViewBgAnimation();
                }
            }
        });
    }

    /**
     * Hides and resets the ring and closes the robbed-banner window. It runs before each partner
     * is filled in, so the previous partner's countdown is stopped first.
     */
    private void countDownEnd() {
        mCoutDownLayout.setVisibility(View.GONE);
        mCanShowGirlRobbed = false;
        tv_count_down.stop();
        tv_count_down.resetProgress();
    }

    /**
     * Shows the robbed banner for 2000 ms only if a countdown was set up, then always calls
     * setViewBgAnimation. That call does nothing while a loading phase is already running.
     */
    private void setGirlRobbed() {
        if (mCanShowGirlRobbed) {
            mCanShowGirlRobbed = false;
            mHandler.removeMessages(REFRESH_ROBBED);
            mRobbedLayout.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(REFRESH_ROBBED, 2000);
        }
        setViewBgAnimation();
    }

    /**
     * Cancels a pending banner hide and hides the banner immediately.
     */
    private void romveRobbedMessage() {
        mHandler.removeMessages(REFRESH_ROBBED);
        mRobbedLayout.setVisibility(View.GONE);
    }

    /**
     * Starts a call only when a partner id is present. Preview playback and the dating heartbeat
     * stop and the room id is cleared first; the countdown ring is hidden and the banner window
     * closed.
     */
    public void videoChat() {
        if (mIdentify != null && !mIdentify.isEmpty()) {
            speedDatingPullHelper.stopPlay();
            mRoomId = 0;
            mCoutDownLayout.setVisibility(View.GONE);
            mCanShowGirlRobbed = false;
            removeHeartBeat();
            startVideoCall();
        }

    }

    /**
     * The call counts as failed only when the response has a status other than "ok" together with
     * an err_code. Any other JSON, including one with no status, counts as success; a network
     * error counts as failure.
     */
    private void startVideoCall() {
        AVChatController.getInstance().startVideoChat(mActivity, mIdentify, "dating", new AVChatController.ApiCallBack() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject.has("status") && !jsonObject.getString("status").equals("ok") && jsonObject.has("err_code")) {
                        onVideoChat(false);
                    } else {
                        onVideoChat(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onVideoChat(false);
            }
        });
    }

    /**
     * On success, isDating blocks joinDating until resume or a search button clears it, and the
     * whole layout is hidden; on failure the loop restarts.
     */
    public void onVideoChat(boolean success) {
        if (success) {
            isDating = true;
            removeMsgJoinDating();
            showLayout(false, false);
        } else {
            isDating = false;
            setViewBgAnimation();
        }
    }

    /**
     * Plays the tada scale pulse with an overshoot interpolator of tension 0.8.
     */
    public void startAnim(View view) {
        ObjectAnimator animator = tada(view);
        animator.setInterpolator(new OvershootInterpolator(0.8f));
        animator.start();
    }

    public static ObjectAnimator tada(View view) {
        return tada(view, 1f);
    }

    /**
     * Scales the view to 1.1 at the start, 0.9 halfway and back to 1 at the end, over 1000 ms. The
     * same keyframes drive X and Y, so the view keeps its proportions.
     */
    public static ObjectAnimator tada(View view, float shakeFactor) {
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1.1f),
                Keyframe.ofFloat(.5f, .9f),
                Keyframe.ofFloat(1f, 1f)
        );
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1.1f),
                Keyframe.ofFloat(.5f, .9f),
                Keyframe.ofFloat(1f, 1f)
        );

        return ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY).setDuration(1000);
    }


    /**
     * Clears the room id, restores the app heartbeat, hides the screen and cancels the reveal
     * timers before asking the host to close; the host must be a SpeedDatingActivity or the cast
     * throws.
     */
    public void backPressed() {
        mRoomId = 0;
        removeHeartBeat();
        showLayout(false, false);
        removeMsgJoinDating();
        ((SpeedDatingActivity) mActivity).closeActivity();
    }

    /**
     * Cancels the loop's pending join and reveal messages; the scroll, banner and heartbeat timers
     * are cancelled by their own calls.
     */
    private void removeMsgJoinDating() {
        if (mHandler != null) {
            mHandler.removeMessages(REFRESH_JOIN_DATING);
            mHandler.removeMessages(REFRESH_VIDEO_UPDATE_MIN);
            mHandler.removeMessages(REFRESH_VIDEO_UPDATE_MAX);
        }
    }

    /**
     * Subscribes only when the stored topic list is non-empty; unSubscribe checks the same list
     * but calls the receiver without topics.
     */
    public void subscribe() {
        if (getDating_server_topic() != null && !getDating_server_topic().isEmpty()) {
            MqttReceiver.getInstance().subscribe(getDating_server_topic());
        }
    }

    public void unSubscribe() {
        if (getDating_server_topic() != null && !getDating_server_topic().isEmpty()) {
            MqttReceiver.getInstance().unSubscribe();
        }
    }

    /**
     * Receives whatever SpeedDatingMsgHelper passes; a non-String argument fails the cast, and the
     * exception is only logged.
     */
    @Override
    public void update(Observable observable, Object object) {
        try {
            String str = (String) object;
            handleCustomMsg(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses the message as a JSON object and dispatches on its type: END_DATING restarts the loop
     * through setGirlRobbed, ROOM_USERLIST goes to handleRoomUserList, and any other type goes to
     * handleRoomCustomMsg. A missing type or a non-object message throws and is only logged.
     */
    private void handleCustomMsg(String str) {
        try {
            JSONTokener jsonParser = new JSONTokener(str);
            JSONObject json = (JSONObject) jsonParser.nextValue();
            if (json.get("type") != null && json.get("type") instanceof String) {
                String type = json.getString("type");
                if (type.equalsIgnoreCase(MsgTypeEnum.END_DATING.getKey())) {
                    setGirlRobbed();
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_USERLIST.getKey())) {
                    handleRoomUserList(str);
                } else {
                    handleRoomCustomMsg(type, json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleRoomUserList(String str) {
    }

    private void handleRoomCustomMsg(String type, JSONObject json) {
    }

    /**
     * One listener built with 1000 serves every clickable view, and the view id picks the action.
     */
    private void initNoDoubleClickListener() {
        noDoubleClickListener = new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_refresh:
                        // Skip: refuses the current partner, lifts the isDating block and starts a
                        // new loop.
                        refuseDating();
                        isDating = false;
                        setViewBgAnimation();
                        BuriedPointHelper.doBuriedPoint("19");
                        break;
                    case R.id.btn_next:
                        startAnim(btn_next);
                        // The call button plays the pulse, then calls the partner only if one is
                        // present.
                        videoChat();
                        BuriedPointHelper.doBuriedPoint("20");

                        break;
                    case R.id.btn_see_again:
                        // Search again from the no-match screen; the isDating block is lifted
                        // before the new loop.
                        startAnim(btn_see_again);
                        isDating = false;
                        setViewBgAnimation();
                        break;
                    case R.id.speed_dating_close:
                    case R.id.speed_dating_nodate_close:
                        backPressed();
                        break;
                    case R.id.speed_dating_fav:
                        fav();
                        break;
                }
            }
        };
    }

    /**
     * Follows the current partner by id. On status ok it shows a toast and hides the follow
     * button; otherwise it shows err_msg if present, and network errors are ignored. The request
     * uses a 5000 ms timeout with three retries.
     */
    public void fav() {
        if (mJoinDating != null && mJoinDating.getId() != null) {
            String params = "&fuid=" + mJoinDating.getId();
            String url = ApiUtils.getApiUserFavCreate(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                            ToastUtils.getInstance().showToast(getActivity(), "关注成功");
                            tv_fav.setVisibility(View.GONE);
                        } else if (jsonObject.has("err_msg") && jsonObject.getString("err_msg") != null) {
                            ToastUtils.getInstance().showToast(getActivity(), jsonObject.getString("err_msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

}
