/*
 * Runs the publishing side of a speed-dating screen. It inflates its view once, creates a
 * SpeedDatingPushHelper to render and publish the stream, and registers with SpeedDatingMsgHelper
 * to receive pushed JSON messages, which it dispatches by their "type". The shared
 * MyApplication.SpeedDatingState gates the session: startDating acts only at 2 and moves to 3 on
 * success, then starts the heartbeat and publishing, while endDating acts only at 3, stops both
 * and moves back to 2. While the list is hidden, a handler message polls a stats endpoint every 3
 * seconds. While a session runs, a self-rescheduling runnable sends a heartbeat every 3 seconds in
 * place of the application-level heartbeat.
 */
package com.pelvonor.chat.modules.speeddating.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brivivo.demo.wutasdk.WTBeautyController;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment3;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.room.widgets.ViewLive;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingMsgHelper;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingPushHelper;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.modules.speeddating.adapter.DatingHomeUserListAdapter;
import com.pelvonor.chat.modules.speeddating.model.HomeUserListBean;
import com.pelvonor.chat.modules.speeddating.model.StartDating;
import com.pelvonor.chat.modules.speeddating.model.SysDatingStat;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements OnClickListener for the dating toggle, beauty and close buttons, and Observer so
 * SpeedDatingMsgHelper can pass it message strings through update.
 */
public class SpeedDatingPushFragment extends BaseFragment implements View.OnClickListener, Observer {

    public static final String TAG = SpeedDatingPushFragment.class.getSimpleName();
    /**
     * Message type that ends any session and closes the activity when it arrives through update;
     * it is matched case-insensitively.
     */
    public static final String SPEED_DATING_PUSH_CLOSE = "speed_dating_push_close";
    /**
     * What code for the stats-polling message. Every sender first removes any queued copy, so at
     * most one poll is pending at a time.
     */
    private static final int REFRESH_SYS_DATING_STAT = 102;
    private DatingHomeUserListAdapter datingHomeUserListAdapter;
    private RecyclerView mRecyclerView;
    private TextView first_line, second_line, third_line;
    private ImageView btn_dating;
    private View mRootView;
    private SpeedDatingPushHelper speedDatingPushHelper;
    private Activity mActivity;
    private Context mContext;
    private TextView dating_ann;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. If the
     * fragment is no longer added when the poll message arrives, both the polling and the
     * heartbeat are cancelled and no request is sent, so a detached fragment stops its own loops.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_SYS_DATING_STAT:
                    if (!isAdded()) {
                        removeMsgSysDating();
                        removeHeartBeat();
                    } else {
                        sysDatingStat();
                    }
                    break;
            }
        }
    };
    private BeautyDialogFragment beautyDialogFragment;
    private BeautyDialogFragment3 beautyDialogFragment3;
    /**
     * Read once when the fragment is constructed; it decides which of the two beauty dialogs
     * initBeauty creates.
     */
    private boolean wtEnabled = MyApplication.wtEnabled;
    /**
     * Given to the adapter at creation; item clicks look entries up in this list by adapter
     * position.
     */
    private List<HomeUserListBean.DataBean> homeUserList = new ArrayList<>();
    /**
     * Seconds between heartbeat runs; it is multiplied by 1000 for postDelayed, so the value 3
     * schedules each run after 3000 ms.
     */
    private int HearBeatInterval = 3;
    /**
     * Set to true after a successful start and cleared when the user or the server ends the
     * session. onResume and the publish-success callback restart dating only while it is true.
     */
    private boolean autoStartDating = false;
    /**
     * Set only by onStop when SpeedDatingActivity is on top, so onResume resumes the helper only
     * after that teardown.
     */
    private boolean isStop = false;
    /**
     * Stops overlapping start requests. Both the response and the error listener clear it, so a
     * failed request still allows another try.
     */
    private boolean isStartingDating = false;

    /**
     * Each run either stops itself, when the user gender value is 2 and the state is 0, or sends a
     * heartbeat for the helper's room id. It then removes the application heartbeat if that is
     * flagged and posts itself again after the interval.
     */
    Runnable mHeartBeatRun = new Runnable() {
        @Override
        public void run() {
            if (PreferenceManager.getInstance().getUserGender() == 2 && MyApplication.SpeedDatingState == 0) {
                removeHeartBeat();
            } else {
                heartBeat(speedDatingPushHelper.getRoomId());
                if (MyApplication.hasHeartBeat) {
                    MyApplication.getInstance().removeHeartBeat();
                }
                mHandler.postDelayed(this, HearBeatInterval * 1000);
            }
        }
    };

    /**
     * Keeps the context used for views, layout managers and request error handling.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Keeps the activity that the helper, the beauty dialogs, the confirm popup and close() need.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call. Later calls reuse it, so the
        // helper, observer registration, state reset and initData happen once per fragment
        // instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_speed_dating_push, container, false);
            speedDatingPushHelper = new SpeedDatingPushHelper(mActivity);
            speedDatingPushHelper.setPublishCallBack(new SpeedDatingPushHelper.PublishCallBack() {
                @Override
                public void onPublishSucc() {
                    autoStartDating();
                }
            });
            initBeauty();
            initView();
            SpeedDatingMsgHelper.getInstance().addObserver(this);
            // Resets the shared state to 0 before the helper initialises, so a new screen never
            // starts in a previous session's state.
            MyApplication.SpeedDatingState = 0;
            speedDatingPushHelper.initData();
        }

        // A reused root may still be attached to an earlier container, and Android throws
        // IllegalStateException when a view that already has a parent is added again.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // At state 0 the helper re-initialises. Otherwise it is resumed only if onStop tore it
        // down, and the flag is cleared either way.
        if (MyApplication.SpeedDatingState == 0) {
            speedDatingPushHelper.initData();
        } else {
            if (isStop) {
                speedDatingPushHelper.onResume();
            }
            isStop = false;
        }
        // After onStop's endDating has set the state back to 2, a true autoStartDating makes
        // startDating request a new session. Otherwise, unless a session is at state 3, the list
        // is hidden and stats polling starts again.
        if (autoStartDating) {
            startDating();
        } else {
            if (MyApplication.SpeedDatingState != 3) {
                hideDatingView();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistering stops the singleton from calling into a destroyed fragment. close() does
        // the same, and removing an observer that was never registered does nothing.
        SpeedDatingMsgHelper.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Teardown runs only when SpeedDatingActivity is the top activity. autoStartDating is left
        // unchanged here, so onResume can start the session again.
        Activity topActivityStance = MyApplication.getInstance().getTopActivityStance();
        if (topActivityStance instanceof SpeedDatingActivity) {
            isStop = true;
            removeMsgSysDating();
            endDating();
            stopPush();
        }
    }

    /**
     * Cancels any queued stats poll. The null check guards calls that run before the handler field
     * is set.
     */
    private void removeMsgSysDating() {
        if (mHandler != null) {
            mHandler.removeMessages(REFRESH_SYS_DATING_STAT);
        }
    }

    private void initView() {

        // On KitKat and later, the user-list container gets a top margin equal to the status bar
        // height so it sits below the status bar.
        View ll_home_user_list = mRootView.findViewById(R.id.ll_home_user_list);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) ll_home_user_list.getLayoutParams();
            layoutParams1.setMargins(0, ScreenUtil.getStatusBarHeight(mContext), 0, 0);
            ll_home_user_list.setLayoutParams(layoutParams1);
        }

        ViewLive vl_speed_dating_push_view = (ViewLive) mRootView.findViewById(R.id.vl_speed_dating_push_view);
        // The helper takes over this ViewLive as the surface it publishes into.
        speedDatingPushHelper.initView(vl_speed_dating_push_view);


        first_line = (TextView) mRootView.findViewById(R.id.first_line);
        second_line = (TextView) mRootView.findViewById(R.id.second_line);
        third_line = (TextView) mRootView.findViewById(R.id.third_line);


        dating_ann = (TextView) mRootView.findViewById(R.id.tv_dating_ann);
        btn_dating = (ImageView) mRootView.findViewById(R.id.btn_dating);
        btn_dating.setOnClickListener(this);
        mRootView.findViewById(R.id.speed_push_meiyan).setOnClickListener(this);
        mRootView.findViewById(R.id.speed_push_close).setOnClickListener(this);

        // Builds the horizontal user list last, after the text views it shares the screen with are
        // bound.
        homeUserList();

    }

    /**
     * Clicking an item opens that user's homepage. Integer.valueOf throws NumberFormatException if
     * the item id is not numeric.
     */
    private void homeUserList() {
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.home_user_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        datingHomeUserListAdapter = new DatingHomeUserListAdapter(mContext, homeUserList);
        datingHomeUserListAdapter.setOnRecyclerViewListener(new DatingHomeUserListAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                HomeUserListBean.DataBean dataBean = homeUserList.get(position);
                goHomepage(Integer.valueOf(dataBean.getId()));
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        mRecyclerView.setAdapter(datingHomeUserListAdapter);
    }

    private void goHomepage(int uid) {
        Intent intent = new Intent(getContext(), HomepageActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    /**
     * Only one of the two beauty dialog fields is ever created, so showBeautyPanel can show at
     * most one dialog.
     */
    private void initBeauty() {
        if (wtEnabled) {
            initWTBeauty();
        } else {
            initZegoBeauty();
        }
    }

    /**
     * Links the controller and the dialog both ways: the dialog reports changes to the controller,
     * and the controller holds the dialog.
     */
    public void initWTBeauty() {
        WTBeautyController wtBeautyController = new WTBeautyController(mActivity);
        beautyDialogFragment = new BeautyDialogFragment();
        beautyDialogFragment.setBeautyCallback(wtBeautyController);
        wtBeautyController.set(beautyDialogFragment);
    }

    public void initZegoBeauty() {
        beautyDialogFragment3 = new BeautyDialogFragment3();
    }

    /**
     * A dialog is shown only if it was created, is not already added, and the host is an
     * AppCompatActivity that can supply a support FragmentManager.
     */
    public void showBeautyPanel() {
        if (beautyDialogFragment != null && !beautyDialogFragment.isAdded() && mActivity instanceof AppCompatActivity) {
            beautyDialogFragment.show(((AppCompatActivity) mActivity).getSupportFragmentManager(), "BeautyDialogFragment");
        }
        if (beautyDialogFragment3 != null && !beautyDialogFragment3.isAdded() && mActivity instanceof AppCompatActivity) {
            beautyDialogFragment3.show(((AppCompatActivity) mActivity).getSupportFragmentManager(), "BeautyDialogFragment3");
        }
    }

    @Override
    public void onClick(View v) {
        // The dating button acts as a toggle keyed on the list's visibility, which showDatingView
        // and hideDatingView set.
        switch (v.getId()) {
            case R.id.btn_dating:
                if (mRecyclerView.getVisibility() == View.VISIBLE) {
                    hideDatingView();
                    // autoStartDating is cleared before endDating so that neither onResume nor the
                    // publish callback restarts the session the user just ended.
                    autoStartDating = false;
                    endDating();
                } else {
                    startDating();
                }
                break;
            case R.id.speed_push_meiyan:
                showBeautyPanel();
                break;
            case R.id.speed_push_close:
                backPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Switches to the active-session look and stops stats polling, since the session view replaces
     * the stats.
     */
    private void showDatingView() {
        btn_dating.setImageResource(R.drawable.icon_jieshusupei);
        mRecyclerView.setVisibility(View.VISIBLE);
        dating_ann.setVisibility(View.VISIBLE);
        removeMsgSysDating();
    }

    /**
     * Switches back to the idle look and restarts polling at once. Removing queued messages first
     * keeps a single poll chain.
     */
    private void hideDatingView() {
        btn_dating.setImageResource(R.drawable.icon_kaishisupei);
        mRecyclerView.setVisibility(View.GONE);
        dating_ann.setVisibility(View.INVISIBLE);
        removeMsgSysDating();
        mHandler.sendEmptyMessage(REFRESH_SYS_DATING_STAT);
    }

    /**
     * Called from the publish-success callback; it restarts dating only while a session is meant
     * to continue.
     */
    public void autoStartDating() {
        if (autoStartDating) {
            startDating();
        }
    }

    public void startDating() {
        // Runs only at state 2 with no start request in flight, so repeated taps or callbacks send
        // one request.
        if (MyApplication.SpeedDatingState == 2 && !isStartingDating) {
            isStartingDating = true;
            String url = ApiUtils.getApiRoomStartDating();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    isStartingDating = false;
                    try {
                        // Continues only when showErrorCode returns false. On an error response,
                        // or when parsing throws, the state stays at 2 and nothing starts.
                        if (!MySingleton.showErrorCode(mContext, jsonObject)) {
                            Log.i(TAG, "startDating: " + jsonObject.toString());
                            StartDating startDating = JSON.parseObject(jsonObject.toString(), StartDating.class);
                            // The order matters: stats text, then the helper's chat server and
                            // topic, then the session view, the heartbeat and publishing. The
                            // state is set to 3 last, so anything that throws before that leaves
                            // it at 2.
                            onStartDatingBean(startDating);
                            speedDatingPushHelper.setRoom_chat_server(startDating.getRoom_chat_server());
                            speedDatingPushHelper.setDating_server_topic(startDating.getDating_server_topic());
                            showDatingView();//显示匹配界面
                            initHeartBeat();

                            // Only the exact string "1" enables the microphone. Calling equals on
                            // the literal means a null mic value gives false.
                            boolean onMic = "1".equals(startDating.getMic());

                            startPush(startDating.getStream_id(), onMic);

                            autoStartDating = true;
                            MyApplication.SpeedDatingState = 3;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    isStartingDating = false;
                    volleyError.printStackTrace();
                }
            });
            // A 5000 ms timeout with 3 retries and Volley's default backoff multiplier; the same
            // policy is used for every request in this class.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    public void endDating() {
        // Acts only at state 3. The heartbeat and publishing stop, and the state returns to 2,
        // before the request is sent, so the local session ends even if the request fails.
        if (MyApplication.SpeedDatingState == 3) {
            removeHeartBeat();
            stopPush();
            MyApplication.SpeedDatingState = 2;
            String url = ApiUtils.getApiRoomEndDating();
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
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    /**
     * Fills the announcement and the three stats lines from the start response and empties the
     * user list. New entries then arrive only through user-list messages.
     */
    public void onStartDatingBean(StartDating startDating) {
        if (startDating != null) {
            dating_ann.setText(startDating.getDating_ann());

            HomeUserListBean home_user_list = startDating.getHome_user_list();

            if (home_user_list != null) {
                first_line.setText(getString(R.string.today_money) + home_user_list.getToday_money() + "积分");
                second_line.setText(getString(R.string.today_view_count) + home_user_list.getToday_view_count() + "人");
                third_line.setText(getString(R.string.today_chat_count) + home_user_list.getToday_chat_count() + "人");
                datingHomeUserListAdapter.clear();
            }
        }
    }

    /**
     * Subscribes before publishing, so the helper is listening before the stream goes out.
     */
    public void startPush(String streamId, boolean onMic) {
        speedDatingPushHelper.subscribe();
        // 开始推流
        speedDatingPushHelper.startPublishing(streamId, onMic);
    }

    public void stopPush() {
        speedDatingPushHelper.unSubscribe();
        speedDatingPushHelper.stopPublishing();
    }

    /**
     * The first heartbeat runs one interval after the start, not at once. The application
     * heartbeat is removed so the two do not run together.
     */
    private void initHeartBeat() {
        if (MyApplication.hasHeartBeat) {
            MyApplication.getInstance().removeHeartBeat();
        }
        mHandler.postDelayed(mHeartBeatRun, HearBeatInterval * 1000);
    }

    /**
     * Re-posts the application heartbeat when it is not flagged, then cancels this fragment's
     * runnable.
     */
    public void removeHeartBeat() {
        if (!MyApplication.hasHeartBeat) {
            MyApplication.getInstance().postHeartBeat();
        }
        mHandler.removeCallbacks(mHeartBeatRun);
    }

    /**
     * The room id goes into the query as created_in_id. A detached fragment cancels the loop
     * instead of sending a request.
     */
    private void heartBeat(String created_in_id) {
        if (!isAdded()) {
            removeHeartBeat();
        } else {
            String params = "heart_beat&created_in=room&created_in_action=dating&created_in_id=" + created_in_id;
            String url = ApiUtils.getApiUserInfo(params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        if (!MySingleton.showErrorCode(mContext, jsonObject)) {
                            Log.i(TAG, "heartBeat: " + jsonObject.toString());
                            if (jsonObject.has("action")) {
                                String action = jsonObject.getString("action");
                                switch (action) {
                                    case "room/join-dating":
                                        if (PreferenceManager.getInstance().getUserGender() == 1) {
                                        }
                                        break;
                                }
                            }
                        } else if (jsonObject.getString("err_code").equalsIgnoreCase("chat_stop")) {
                            if (PreferenceManager.getInstance().getUserGender() == 2) {
                                hideDatingView();
                                autoStartDating = false;
                                endDating();
                                removeHeartBeat();
                            }
                        }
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
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    /**
     * Polling continues only through onSysDatingStat. A failed or error response schedules no next
     * poll, so polling resumes only after a later hideDatingView.
     */
    private void sysDatingStat() {
        String params = "sys_dating_stat";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!MySingleton.showErrorCode(mContext, jsonObject)) {
                        SysDatingStat sysDatingStat = JSON.parseObject(jsonObject.toString(), SysDatingStat.class);

                        onSysDatingStat(sysDatingStat);
                    }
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void onSysDatingStat(SysDatingStat sysDatingStat) {
        // The bean and its inner stats must both be present. If either is missing, no new poll is
        // scheduled.
        if (sysDatingStat != null && sysDatingStat.getSys_dating_stat() != null) {
            SysDatingStat.SysDatingStatBean sys_dating_stat = sysDatingStat.getSys_dating_stat();
            first_line.setText("今日成功速配：" + sys_dating_stat.getToday_success_count() + "次");
            second_line.setText("当前在线主播：" + sys_dating_stat.getGirl_online_count() + "人");
            third_line.setText("当前在线用户：" + sys_dating_stat.getUser_online_count() + "人");
            removeMsgSysDating();
            // Queues the next poll for 3000 ms later, after removing any pending one.
            mHandler.sendEmptyMessageDelayed(REFRESH_SYS_DATING_STAT, 3000);
        }
    }

    public void backPressed() {
        // During a session (state 3), leaving requires confirmation: the yes button keeps dating
        // and does nothing, and the no button ends the session and closes. In any other state the
        // screen closes at once.
        if (MyApplication.SpeedDatingState == 3) {
            PopConfirmView.getInstance()
                    .setTitle("你当前正在速配状态")
                    .setText("离开将会结束速配")
                    .setNoText("结束并返回")
                    .setYesText("继续速配")
                    .setYesClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .setOnNoClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            endDating();
                            close();
                        }
                    }).show(mActivity);
        } else {
            close();
        }
    }

    private void close() {
        // Unregisters and logs out of the room before resetting the state to 0, then asks the host
        // to close. The cast throws ClassCastException unless the host is a SpeedDatingActivity.
        SpeedDatingMsgHelper.getInstance().deleteObserver(this);
        speedDatingPushHelper.logoutRoom();
        MyApplication.SpeedDatingState = 0;
        ((SpeedDatingActivity) mActivity).closeActivity();
    }

    @Override
    public void update(Observable o, Object arg) {
        try {
            // A non-String argument throws ClassCastException, which is caught and logged, so a
            // bad notification never reaches the observable's caller.
            String str = (String) arg;
            Log.w(TAG, "update: " + str);
            handleCustomMsg(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCustomMsg(String str) {
        try {

            // nextValue returns a JSONObject only for object text; an array or bare value makes
            // the cast throw. A missing "type" key makes get throw JSONException, and both are
            // caught below.
            JSONTokener jsonParser = new JSONTokener(str);
            JSONObject json = (JSONObject) jsonParser.nextValue();
            if (json.get("type") != null && json.get("type") instanceof String) {
                String type = json.getString("type");
                // Every type is compared case-insensitively. Any type that matches none of the
                // three known keys falls through to handleRoomCustomMsg.
                if (type.equalsIgnoreCase(MsgTypeEnum.END_DATING.getKey())) {
                    handleEndDating(json.getInt("id"));
                } else if (type.equalsIgnoreCase(MsgTypeEnum.ROOM_USERLIST.getKey())) {
                    handleRoomUserList(str);
                } else if (type.equalsIgnoreCase(SPEED_DATING_PUSH_CLOSE)) {
                    handleSpeedDatingPushClose();
                } else {
                    handleRoomCustomMsg(type, json);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleSpeedDatingPushClose() {
        // Same sequence as leaving from the confirm dialog: endDating acts only at state 3, and
        // close() always runs.
        endDating();
        close();
    }

    public void handleEndDating(int id) {
        Log.i(TAG, "handleEndDating: " + id);
    }

    private void handleRoomUserList(String data) {
        Log.i(TAG, "handleRoomUserList data: " + data);
        // The whole message text, including its type field, is parsed directly into
        // HomeUserListBean.
        HomeUserListBean homeUserListBean = JSON.parseObject(data, HomeUserListBean.class);
        if (homeUserListBean != null) {
            onRefreshUserListBean(homeUserListBean);
        }
    }

    private void handleRoomCustomMsg(String type, JSONObject json) {
        Log.i(TAG, "handleRoomCustomMsg: " + type + " json: " + json);
    }

    public void onRefreshUserListBean(HomeUserListBean homeUserListBean) {
        if (homeUserListBean != null) {
            // Each line is built from a localised prefix followed by the count and a unit.
            first_line.setText(getString(R.string.today_money) + homeUserListBean.getToday_money() + "积分");
            second_line.setText(getString(R.string.today_view_count) + homeUserListBean.getToday_view_count() + "人");
            third_line.setText(getString(R.string.today_chat_count) + homeUserListBean.getToday_chat_count() + "人");

            if (homeUserListBean.getData() != null) {
                List<HomeUserListBean.DataBean> list = homeUserListBean.getData();
                // The current user is dropped only when they are the first entry. For example,
                // with ids ["42","7"] and user id 42 only "7" is shown, while ["7","42"] shows
                // both.
                if (list.size() > 0 && list.get(0).getId().equalsIgnoreCase(String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                    list.remove(0);
                }
                // Clearing and then adding replaces the shown list instead of appending to it.
                datingHomeUserListAdapter.clear();
                datingHomeUserListAdapter.addAll(list);
            }
        }
    }

}
