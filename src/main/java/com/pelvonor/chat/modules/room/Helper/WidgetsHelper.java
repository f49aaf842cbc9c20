/*
 * Drives the overlay widgets of a room screen: the loading layout, user list, heart animation,
 * danmaku, horn, luxury road, gift banner rows, mic and activity lists, and the finish screens.
 * setRootView hands over the layout, then initViews finds the views, wires their clicks to the
 * presenter and registers the three gift rows with RoomGiftsManager. Room data read through
 * RoomController feeds the road, horn, background and finish screens, and incoming chat entities
 * are pushed into the matching widget. Likes become hearts through runnables on a single-thread
 * executor, which post MESSAGE_WHAT_SHOW_HEART to the handler so the sleeps between hearts stay
 * off the handler's thread. onDestroy clears pending handler work and shuts the executor down.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.HeartLayout;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.fragment.ConnectDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.FinishFragment;
import com.pelvonor.chat.modules.chatroom.fragment.RoomKeeperFragment;
import com.pelvonor.chat.modules.chatroom.helper.DanmuControl;
import com.pelvonor.chat.modules.chatroom.helper.RoomGiftsManager;
import com.pelvonor.chat.modules.chatroom.model.Danmu;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.EndLiveEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomBulletEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomRoadEntity;
import com.pelvonor.chat.modules.chatroom.module.RoomActivityList;
import com.pelvonor.chat.modules.chatroom.module.RoomMicList;
import com.pelvonor.chat.modules.chatroom.widget.RoomCommonAwardView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLaBaView;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryPaodaoView;
import com.pelvonor.chat.modules.chatroom.widget.RoomUserList;
import com.pelvonor.chat.modules.protect.ProtectActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.LoadingLayout;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.LoadImgListener;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import master.flame.danmaku.ui.widget.DanmakuView;

public class WidgetsHelper extends AWidgetsHelper {


    public static final String TAG = WidgetsHelper.class.getSimpleName();

    public static final int MESSAGE_WHAT_SAVE_ROOM_COVER = 102;

    public static final int MESSAGE_DELAY_CLOSE_EFFECT = 103;

    public static final int MESSAGE_WHAT_SET_VIDEO_EFFECT = 105;
    /**
     * Message code that the heart runnables send and MyHandler turns into one added heart.
     */
    private static final int MESSAGE_WHAT_SHOW_HEART = 1005;

    private View container;               //包含除了输入框之外所有视图的容器
    private LoadingLayout loadingLayout;  //加载的layout，用于直播中或者加载中
    private RoomUserList roomUserList;    //用户列表
    private HeartLayout heartLayout;      //点赞的爱心布局
    private DanmuControl danmuControl;

    private ImageButton btnClose;         //关闭按钮
    private RoomLaBaView mRoomLaba;
    private RoomLuxuryPaodaoView roomLuxuryPaodaoView;//豪华跑道
    private RoomCommonAwardView roomCommonAwardView1;//普通送礼第一行
    private RoomCommonAwardView roomCommonAwardView2;//普通送礼第二行
    private RoomCommonAwardView roomCommonAwardView3;//普通送礼第三行

    private RoomMicList roomMicList;                      //房间上麦列表
    private RoomActivityList roomActivityList;                      //房间活动列表
    private View ivRoomKeeper;
    /**
     * Built in a field initializer with no Looper argument, so it binds to the looper of the
     * thread that constructs this helper. handleMessage and hintHornRunnable touch views, so
     * construction has to happen on the UI thread.
     */
    private android.os.Handler handler = new MyHandler();
    private RoomKeeperFragment roomKeeperFragment;
    private ConnectDialogFragment connectDialogFragment;
    private FinishFragment finishFragment;
    private SimpleDraweeView sdv_protect;
    /**
     * A single thread, so queued heart batches run one after another and never overlap. onDestroy
     * nulls it, and refreshThumbUp creates a new one on demand.
     */
    private ExecutorService mExecutorService;
    private View tv_restart_live;

    /**
     * Only stores the presenter and starts the executor. No view exists until setRootView runs
     * initViews.
     */
    public WidgetsHelper(ARoomPresenter aRoomPresenter) {
        this.aRoomPresenter = aRoomPresenter;
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    @Override
    public void setRootView(View rootView) {
        // The parent has to hold the root view before initViews, because every findViewById there
        // resolves against it.
        super.setRootView(rootView);
        initViews();
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        // The big video view and the start-live layout belong to the base room's widgets helper,
        // not to this one.
        BaseWidgetsHelper baseWidgetsHelper = RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper();
        // For "anchor" the big view is shown, and start-live is shown only when the room type is
        // "live". "audience" shows the big view and hides start-live. Any other role leaves both
        // views untouched.
        if ("anchor".equals(roomManager.getRoomRole())) {
            baseWidgetsHelper.getVlBigView().setVisibility(View.VISIBLE);
            if ("live".equals(roomManager.getRoomType())) {
                baseWidgetsHelper.getStartLiveLayout().setVisibility(View.VISIBLE);
            }
        } else if ("audience".equals(roomManager.getRoomRole())) {
            baseWidgetsHelper.getVlBigView().setVisibility(View.VISIBLE);
            baseWidgetsHelper.getStartLiveLayout().setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        container = findViewById(R.id.container);
        // LoadingLayout wraps the loading_layout view. Its inner image, text and linear layout are
        // driven directly by the loading methods further down.
        loadingLayout = new LoadingLayout(aRoomPresenter .getActivity(), findViewById(R.id.loading_layout));
        roomUserList = (RoomUserList) findViewById(R.id.users_container);
        // This cast, like the others in this method, throws ClassCastException unless the
        // presenter is a LiveRoomPresenter, so initViews requires that presenter type.
        roomUserList.setLiveRoomPresenter((LiveRoomPresenter) aRoomPresenter);
        heartLayout = (HeartLayout) findViewById(R.id.heart_layout);
        btnClose = (ImageButton) findViewById(R.id.imageButton_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof check lets a click pass silently when the presenter is another
                // ARoomPresenter subtype.
                if(aRoomPresenter instanceof LiveRoomPresenter ) {
                    ((LiveRoomPresenter) aRoomPresenter).onClose();
                }
            }
        });
        roomCommonAwardView1 = (RoomCommonAwardView) findViewById(R.id.common_award_view);
        roomCommonAwardView2 = (RoomCommonAwardView) findViewById(R.id.common_award_view2);
        roomCommonAwardView3 = (RoomCommonAwardView) findViewById(R.id.common_award_view3);
        roomCommonAwardView1.setLiveRoomPresenter((LiveRoomPresenter) aRoomPresenter);
        roomCommonAwardView2.setLiveRoomPresenter((LiveRoomPresenter) aRoomPresenter);
        roomCommonAwardView3.setLiveRoomPresenter((LiveRoomPresenter) aRoomPresenter);
        // Registers the three banner rows with the RoomGiftsManager singleton.
        // initRoomGiftsManager repeats this registration.
        RoomGiftsManager.getInstance().setRoomCommonAwardView(roomCommonAwardView1, roomCommonAwardView2, roomCommonAwardView3);
        roomLuxuryPaodaoView = (RoomLuxuryPaodaoView) findViewById(R.id.luxury_paodao);
        roomLuxuryPaodaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomLuxuryPaodaoView.doJump(aRoomPresenter.getActivity());
            }
        });
        danmuControl = new DanmuControl(aRoomPresenter.getActivity());
        DanmakuView danmakuView = (DanmakuView) findViewById(R.id.sv_danmaku);
        danmuControl.setDanmakuView(danmakuView);
        //小喇叭
        mRoomLaba = (RoomLaBaView) findViewById(R.id.ll_room_horn);
        // NoDoubleClickListener is given 1000 as its interval, so rapid repeat taps on the horn do
        // not open doJump again.
        mRoomLaba.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                mRoomLaba .doJump(aRoomPresenter.getActivity());
            }
        });
        View micList = findViewById(R.id.mic_list);
        roomMicList = new RoomMicList((LiveRoomPresenter) aRoomPresenter, micList);

        View activityList = findViewById(R.id.activity_list);
        roomActivityList = new RoomActivityList(aRoomPresenter.getActivity(), activityList);
        roomActivityList.setLiveRoomPresenter((LiveRoomPresenter) aRoomPresenter);

        ivRoomKeeper = findViewById(R.id.iv_room_keeper);
        ivRoomKeeper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleRoomKeeper();
            }
        });
        // The keeper icon is shown only to the anchor. The protect icon below uses the opposite
        // rule, and the two *Visibility methods re-apply both rules later.
        ivRoomKeeper.setVisibility(RoomController.getInstance().isAnchor() ? View.VISIBLE : View.GONE);

        sdv_protect = (SimpleDraweeView) findViewById(R.id.sdv_protect);
        // Loads an animated webp from the asset host. Passing the old controller lets Fresco reuse
        // it instead of building from scratch.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(ApiUtils.getAssetHost() + "assets/api/room/ward/icon.webp")).setAutoPlayAnimations(true).setOldController(sdv_protect.getController()).build();
        sdv_protect.setController(controller);
        sdv_protect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(aRoomPresenter.getActivity(), ProtectActivity.class);
                // The room id, not a user's id, goes under the "user_id" extra, together with type
                // "room".
                intent.putExtra("user_id", RoomController.getInstance().getRoomManager().getRoomId());
                intent.putExtra("type", "room");
                aRoomPresenter.getActivity().startActivity(intent);
            }
        });
        sdv_protect.setVisibility(RoomController.getInstance().isAnchor() ? View.GONE : View.VISIBLE);

        tv_restart_live = findViewById(R.id.tv_restart_live);
        tv_restart_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cover setup on a live presenter, then hides the restart button
                // whatever the presenter type.
                if (aRoomPresenter instanceof LiveRoomPresenter) {
                  ((LiveRoomPresenter)aRoomPresenter).showSetCover();
                }
                tv_restart_live.setVisibility(View.GONE);
            }
        });
        // Fixed at false, so the restart button always starts hidden. It is shown later through
        // setRestartLiveVisibility, for example by showFinishForAnchor.
        boolean isRestartLive = false;
        tv_restart_live.setVisibility(!isRestartLive ? View.GONE : View.VISIBLE);


        // Both dialog fragments are created once here and reused by the toggle methods.
        roomKeeperFragment = new RoomKeeperFragment();
        roomKeeperFragment.setLiveRoomPresenter((LiveRoomPresenter) aRoomPresenter);
        connectDialogFragment = new ConnectDialogFragment();
        connectDialogFragment.setLiveRoomPresenter((LiveRoomPresenter) aRoomPresenter);
    }

    @Override
    public void initRoomGiftsManager() {
        super.initRoomGiftsManager();
        RoomGiftsManager roomGiftsManager = RoomGiftsManager.getInstance();
        // Depends on initViews having run first; before that the three getters return null.
        roomGiftsManager.setRoomCommonAwardView(getRoomCommonAwardView1(), getRoomCommonAwardView2(), getRoomCommonAwardView3());
    }

    /**
     * Returns null after onDestroy until refreshThumbUp creates a new executor.
     */
    public ExecutorService getmExecutorService() {
        return mExecutorService;
    }

    public View getContainer() {
        return container;
    }

    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    public RoomUserList getRoomUserList() {
        return roomUserList;
    }

    public HeartLayout getHeartLayout() {
        return heartLayout;
    }

    public DanmuControl getDanmuControl() {
        return danmuControl;
    }

    public RoomLaBaView getmRoomLaba() {
        return mRoomLaba;
    }

    public RoomLuxuryPaodaoView getRoomLuxuryPaodaoView() {
        return roomLuxuryPaodaoView;
    }

    public RoomCommonAwardView getRoomCommonAwardView1() {
        return roomCommonAwardView1;
    }

    public RoomCommonAwardView getRoomCommonAwardView2() {
        return roomCommonAwardView2;
    }

    public RoomCommonAwardView getRoomCommonAwardView3() {
        return roomCommonAwardView3;
    }

    public ImageButton getBtnClose() {
        return btnClose;
    }

    public RoomMicList getRoomMicList() {
        return roomMicList;
    }

    /**
     * Replaces the list built in initViews. The presenter is not set on the new list here.
     */
    public void setRoomActivityList(RoomActivityList roomActivityList) {
        this.roomActivityList = roomActivityList;
    }

    public RoomActivityList getRoomActivityList() {
        return roomActivityList;
    }

    public RoomKeeperFragment getRoomKeeperFragment() {
        return roomKeeperFragment;
    }

    public ConnectDialogFragment getConnectDialogFragment() {
        return connectDialogFragment;
    }

    /**
     * Re-applies the anchor rule for callers whose role changes after init. The null check covers
     * calls made before initViews.
     */
    public void ivRoomKeeperVisibility() {
        if (ivRoomKeeper != null) {
            ivRoomKeeper.setVisibility(RoomController.getInstance().isAnchor() ? View.VISIBLE : View.GONE);
        }
    }

    public void sdvProtectVisibility() {
        if (sdv_protect != null) {
            sdv_protect.setVisibility(RoomController.getInstance().isAnchor() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Acts only when the fragment is not yet added, and shows it on the activity's framework
     * FragmentManager with an empty tag.
     */
    public void toggleConnectDialogFragment() {
        if (getConnectDialogFragment() != null && !getConnectDialogFragment().isAdded()) {
            if (!getConnectDialogFragment().isVisible()) {
                getConnectDialogFragment().show(aRoomPresenter.getActivity().getFragmentManager(), "");
            } else {
                getConnectDialogFragment().dismiss();
            }
        }
    }

    /**
     * Same pattern as the connect dialog, for the room keeper fragment. The keeper icon's click
     * calls this.
     */
    public void toggleRoomKeeper() {
        if (getRoomKeeperFragment() != null && !getRoomKeeperFragment().isAdded()) {
            if (!getRoomKeeperFragment().isVisible()) {
                getRoomKeeperFragment().show(aRoomPresenter.getActivity().getFragmentManager(), "");
            } else {
                getRoomKeeperFragment().dismiss();
            }
        }
    }

    /**
     * Returns true when the back press is consumed. The message list is asked first. If a list
     * exists but does not consume the press, the result of hideRoomMessageView decides. Only when
     * there is no list at all does a visible restart button close the room and finish the
     * activity. Otherwise the result is false and the caller handles back.
     */
    public boolean onBackPressed() {
        boolean result = true;
        if (getRoomMessageList() != null && getRoomMessageList().onBackPressed()) {
            //消息列表已处理返回事件
        } else if (getRoomMessageList() != null) {
            result = getRoomMessageList().hideRoomMessageView();

        } else if (tv_restart_live != null && tv_restart_live.getVisibility() == View.VISIBLE) {
            // Order matters: onClose and finish still read the activity through the helper, and
            // only then is the reference cleared.
            RoomController.getInstance().getBaseRoomHelper().onClose();
            RoomController.getInstance().getBaseRoomHelper().getActivity().finish();
            RoomController.getInstance().getBaseRoomHelper().setActivity(null);
        } else {
            result = false;

        }
        return result;
    }

    /**
     * 豪华跑道
     *
     * @param roomRoadEntity
     */
    public void showRoad(RoomRoadEntity roomRoadEntity) {
        // A null entity or a road view not yet initialised makes this call a no-op.
        if (roomRoadEntity != null && getRoomLuxuryPaodaoView() != null) {
            getRoomLuxuryPaodaoView().setChatEntity(aRoomPresenter.getActivity(), roomRoadEntity);
        }
    }

    public void hideGiftView() {
        hideGiftPickerView();
    }

    /**
     * 豪华跑道
     *
     * @param roomStateInfo
     */
    public void initRoadView(RoomStateInfo roomStateInfo) {
        // room_road holds JSON. Only its "data" member, as a string, goes into RoomRoadEntity,
        // with AUDIO or VIDEO chosen by isVoice and the room id as a string. Blank input or a
        // missing "data" member leaves the road unchanged. Parse errors are printed and swallowed.
        if (getRoomLuxuryPaodaoView() != null) {
            try {
                String road = roomStateInfo.getRoom_road();
                if (road != null && !road.trim().isEmpty()) {

                    JSONObject objet = JSON.parseObject(road);
                    if (objet != null && objet.get("data") != null) {
                        RoomRoadEntity chatEntity = new RoomRoadEntity(RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, String.valueOf(roomStateInfo.getId()), objet.getString("data"));
                        if (chatEntity != null) {
                            getRoomLuxuryPaodaoView().setChatEntity(aRoomPresenter.getActivity(), chatEntity);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as initRoadView for the horn, plus the remaining time. room_speaker_end_in is
     * parsed with Integer.valueOf, so a null or non-numeric value throws. The exception is caught,
     * and the horn is simply not shown.
     */
    public void initHornView(RoomStateInfo roomStateInfo) {
        if (getmRoomLaba() != null) {
            try {
                String horn = roomStateInfo.getRoom_speaker();
                String endTime = roomStateInfo.getRoom_speaker_end_in();
                if (horn != null && !horn.trim().isEmpty()) {

                    JSONObject objet = JSON.parseObject(horn);
                    if (objet != null && objet.get("data") != null) {
                        RoomHornEntity chatEntity = new RoomHornEntity(RoomController.getInstance().isVoice() ? CommonChatEntity.UIType.AUDIO : CommonChatEntity.UIType.VIDEO, String.valueOf(roomStateInfo.getId()), objet.getString("data"));
                        chatEntity.setEnd_in(Integer.valueOf(endTime));
                        showHorn(chatEntity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 展现小喇叭
     *
     * @param roomHornEntity
     */
    public void showHorn(RoomHornEntity roomHornEntity){
        // end_in is in seconds. For example, end_in 30 shows the horn for 30000 ms. Removing the
        // pending hide first means a new horn restarts the timer, so an earlier horn's runnable
        // cannot hide it early.
        int durantion = roomHornEntity.getEnd_in() * 1000;
        getmRoomLaba() .setVisibility(View.VISIBLE);
        getmRoomLaba() .showHorn(roomHornEntity, durantion);
        handler.removeCallbacks(hintHornRunnable);
        handler.postDelayed(hintHornRunnable, durantion);
    }

    /**
     * 飘屏弹幕
     *
     * @param roomBulletEntity
     */
    public void showFlyScrren(RoomBulletEntity roomBulletEntity) {
        //添加弹幕到弹幕控制器
        List<Danmu> danmus = new ArrayList<>();
        // Wraps the single bullet entity in a one-element list, because DanmuControl accepts
        // lists.
        Danmu danmu1 = new Danmu(roomBulletEntity.getUid(), roomBulletEntity.getGender(), roomBulletEntity.getLive_level(),
                roomBulletEntity.getWealth_level(), roomBulletEntity.getSenderName(), roomBulletEntity.getContent(), roomBulletEntity.getAvatar(), roomBulletEntity.getVip_data());
        danmus.add(danmu1);
        getDanmuControl().addDanmuList(danmus);
    }

    /**
     * 开始直播
     */
    public void startLive() {
        // startLive and restartLive both do nothing but hide the whole loading layout.
        hideAllLoading();
    }

    /**
     * 重新开始直播
     */
    public void restartLive() {
        hideAllLoading();
    }


    /**
     * @param number 点赞的个数
     */
    public void refreshThumbUp(int number) {
        // Splits the likes into batches of three plus a remainder. For number 7: num is 2 full
        // batches and last_num is 1, so the executor runs three tasks that send 3, 3 and 1 heart
        // messages. Each heart is followed by a 150–299 ms sleep and each task ends with a 500–749
        // ms pause. Zero or negative numbers do nothing.
        if (getHeartLayout() != null && number > 0) {
            final int num = number / 3;
            final int last_num = number % 3;
            // Recreates the executor when onDestroy has nulled it.
            if (mExecutorService == null) {
                mExecutorService = Executors.newSingleThreadExecutor();
            }
            for (int i = 0; i < num; i++) {
                // The same runnable instance is queued num times. The single thread runs these
                // copies strictly in sequence.
                mExecutorService.execute(runnable);
            }
            if (last_num != 0) {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (int j = 0; j < last_num; j++) {
                            Activity activity = MyApplication.getInstance().getTopActivityStance();
                            // A heart is sent only while the top activity is a BaseRoomActivity
                            // that is not stopped. Skipped hearts are dropped, not delayed, and
                            // the skipped iteration has no sleep.
                            if (activity instanceof BaseRoomActivity && !((BaseRoomActivity) activity).isStop()) {
                                handler.sendEmptyMessage(MESSAGE_WHAT_SHOW_HEART);
                                try {
                                    Thread.sleep(new Random().nextInt(150) + 150);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        try {
                            Thread.sleep(new Random().nextInt(250) + 500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * While the gift picker dialog is added, the heart layout is sized from that dialog's height.
     * Otherwise the default height is applied. MyHandler calls this before every heart.
     */
    private void setHeartLayoutHeight() {
        if (getGiftPickerDialogFragment() != null && getGiftPickerDialogFragment().isAdded()) {
            heartLayout.setGiftLayoutHeght(getGiftPickerDialogFragment().getDialogHeight());
        } else {
            getHeartLayout().setFavourtHeight();
        }

    }

    /**
     * The null check covers calls made before initViews.
     */
    public void setRestartLiveVisibility(int visibility) {
        if (tv_restart_live != null) {
            tv_restart_live.setVisibility(visibility);
        }
    }

    /**
     * Posted by showHorn after the horn's duration. It destroys the horn content and hides the
     * view.
     */
    Runnable hintHornRunnable = new Runnable() {
        @Override
        public void run() {
            getmRoomLaba() .destroy();
            getmRoomLaba() .setVisibility(View.GONE);
        }
    };

    /**
     * The finish popup and its views are inflated once and cached. Each close action sets
     * popupWindow back to null, so the next showFinishDialog inflates a fresh one.
     */
    private PopupWindow popupWindow = null;
    private SimpleDraweeView imageView_avatar2;
    private TextView textView_nickname;
    private ImageView iv_vip_level;
    private TextView textView_time;
    private TextView textView_count;
    private TextView textView_income;
    private TextView textView_back_hall_big;
    /**
     * Becomes true in loadingFinish and false in showFinishForAudience. While it is true,
     * showLoadingCover does nothing, so a cover never hides a playing video.
     */
    public boolean loaded_video = false;

    /**
     * moneys and count are formatted by format3Num, and time by getTimeStr. The popup is shown
     * only when room state exists; otherwise the texts are filled but nothing appears.
     */
    public void showFinishDialog(int moneys, int count, int time) {
        if (popupWindow == null) {
            View view = LayoutInflater.from(aRoomPresenter.getActivity()).inflate(
                    R.layout.chat_room_finish_dialog2, null);
            imageView_avatar2 = (SimpleDraweeView) view.findViewById(
                    R.id.imageView_avatar);
            textView_nickname = (TextView) view.findViewById(R.id.textView_nickname);
            textView_back_hall_big = (TextView) view.findViewById(R.id.textView_back_hall_big);
            iv_vip_level = (ImageView) view.findViewById(R.id.iv_vip_level);
            textView_time = (TextView) view.findViewById(R.id.textView_time);
            textView_count = (TextView) view.findViewById(R.id.textView_count);
            textView_income = (TextView) view.findViewById(R.id.textView_income);
            view.findViewById(R.id.imageButton_close)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Dismissing only when the activity is not finishing avoids touching a
                            // window that is going away. The reference is cleared either way.
                            if (!aRoomPresenter.getActivity().isFinishing()) {
                                popupWindow.dismiss();
                            }
                            popupWindow = null;
                        }
                    });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!aRoomPresenter.getActivity().isFinishing()) {
                        popupWindow.dismiss();
                    }
                    popupWindow = null;
                }
            });
            popupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        textView_income.setText(OtherUtils.format3Num(moneys));
        textView_count.setText(OtherUtils.format3Num(count));
        textView_time.setText(OtherUtils.getTimeStr(time));
        // This listener is reassigned on every call, unlike the ones set only at inflation.
        textView_back_hall_big
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!aRoomPresenter.getActivity().isFinishing()) {
                            popupWindow.dismiss();
                        }
                        popupWindow = null;
                    }
                });
        if (getRoomStateInfo() != null) {
            imageView_avatar2.setImageURI(OtherUtils.getFileUrl((getRoomStateInfo()
                    .getAvatar())));
            textView_nickname.setText(getRoomStateInfo().getNickname());
            // VIP level "0" hides the badge and any other level shows its image. A missing VIP
            // data or level leaves the badge as it was.
            if (getRoomStateInfo().getVip_data() != null && getRoomStateInfo().getVip_data().getLevel() != null) {
                if (!"0".equalsIgnoreCase(getRoomStateInfo().getVip_data().getLevel())) {
                    iv_vip_level.setImageResource(ImageRes.getVipLevel(getRoomStateInfo().getVip_data().getLevel()));
                    iv_vip_level.setVisibility(View.VISIBLE);
                } else {
                    iv_vip_level.setVisibility(View.GONE);
                }
            }
            if (!aRoomPresenter.getActivity().isFinishing()) {
                popupWindow.showAtLocation(aRoomPresenter.getActivity().getWindow().getDecorView(), Gravity
                        .CENTER, 0, 0);
            }
        }
    }

    /**
     * Hides the gift picker and the input window, then shows a FinishFragment in finish_container
     * of the live room fragment's child manager. The fragment and its arguments are created only
     * on the first call, so later calls show the existing fragment with the first call's room
     * state, flag and items, until removeFinish discards it. commitAllowingStateLoss keeps a
     * commit after state saving from throwing.
     */
    public void showFinish(ArrayList<EndLiveEntity.LiveItem> liveItems, boolean isShowEndPage) {
        try {
            hideGiftPickerView();
            if (aRoomPresenter.getActivity() != null) {
                hideInputWindow();
            }
            FragmentTransaction transaction = RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment().getChildFragmentManager().beginTransaction();
            if (finishFragment == null) {
                finishFragment = new FinishFragment();
                transaction.add(R.id.finish_container, finishFragment, "finishFragment");
                Bundle bundle = new Bundle();
                bundle.putSerializable("room_state", getRoomStateInfo());
                bundle.putBoolean("showDialog", isShowEndPage);
                bundle.putSerializable("liveItems", liveItems);
                finishFragment.setArguments(bundle);
            }
            transaction.show(finishFragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The anchor gets the background cover and the restart button, not the finish fragment.
     */
    public void showFinishForAnchor() {
        setRoomBackground();
        setRestartLiveVisibility(View.VISIBLE);
    }

    /**
     * Resets loaded_video first, so the cover set by setRoomBackground is allowed to show over the
     * stopped video.
     */
    public void showFinishForAudience(ArrayList<EndLiveEntity.LiveItem> liveItems, boolean isShowEndPage) {
        loaded_video = false;
        hideLoading();
        setRoomBackground();
        showFinish(liveItems, isShowEndPage);
    }


    /**
     * Loads room_background asynchronously. A load failure, or a missing or empty URL, falls back
     * to zhibojian_end_bg. The callbacks fire later, so the loaded_video check inside
     * showLoadingCover uses its value at that time, not at the call.
     */
    public void setRoomBackground() {
        if (getRoomStateInfo() != null && getRoomStateInfo().getRoom_background() != null && !getRoomStateInfo().getRoom_background().isEmpty()) {
            try {
                final String mRoomBgUrl = getRoomStateInfo().getRoom_background();
                OtherUtils.loadImage(aRoomPresenter.getActivity(), OtherUtils.getFileUrl(mRoomBgUrl), null, new LoadImgListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {
                        showLoadingCover(aRoomPresenter.getActivity().getResources().getDrawable(R.drawable.zhibojian_end_bg));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(loadedImage);
                            showLoadingCover(bitmapDrawable);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showLoadingCover(aRoomPresenter.getActivity().getResources().getDrawable(R.drawable.zhibojian_end_bg));
        }
    }

    /**
     * With loaded_video false, shows the loading layout. A non-null drawable also becomes the
     * inner layout's background. A null drawable shows only the outer layout.
     */
    public void showLoadingCover(Drawable drawable) {
        if (!loaded_video) {
            getLoadingLayout().setVisibility(View.VISIBLE);
            if (drawable != null) {
                getLoadingLayout().linearLayout_loading.setBackgroundDrawable(drawable);
                getLoadingLayout().linearLayout_loading.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Acts only when the loading layout is visible. When it is already hidden, loaded_video stays
     * unchanged. Clears the background, stops the animation and hides every part.
     */
    public void loadingFinish() {
        if (getLoadingLayout().getVisibility() == View.VISIBLE) {
            loaded_video = true;
            getLoadingLayout().linearLayout_loading.setBackgroundDrawable(null);
            if (getLoadingLayout().animationDrawable_loading != null) {
                getLoadingLayout().animationDrawable_loading.stop();
            }
            getLoadingLayout().imageView_loading.setVisibility(View.GONE);
            getLoadingLayout().textView_loading.setVisibility(View.GONE);
            getLoadingLayout().linearLayout_loading.setVisibility(View.GONE);
            getLoadingLayout().setVisibility(View.GONE);
        }
    }


    /**
     * Hides the outer layout and stops the animation, but leaves imageView_loading's own
     * visibility as it is. showLoading sets that visibility again.
     */
    public void hideAllLoading() {
        Log.w(TAG, "hideAllLoading: 隐藏整个加载界面，停止动画");
        getLoadingLayout().setVisibility(View.GONE);
        if (getLoadingLayout().animationDrawable_loading != null) {
            getLoadingLayout().animationDrawable_loading.stop();
        }
        if (getLoadingLayout().textView_loading != null) {
            getLoadingLayout().textView_loading.setVisibility(View.GONE);
        }
    }


    public void showLoading() {
        Log.w(TAG, "showLoading: 显示整个加载界面");
        getLoadingLayout().setVisibility(View.VISIBLE);
        getLoadingLayout().imageView_loading.setVisibility(View.VISIBLE);

        if (getLoadingLayout().animationDrawable_loading != null) {
            getLoadingLayout().animationDrawable_loading.start();
        }
        if (getLoadingLayout().textView_loading != null) {
            getLoadingLayout().textView_loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops and hides only the animation and its text, keeping the outer layout, so a cover set as
     * its background stays on screen.
     */
    public void hideLoading() {
        Log.w(TAG, "hideLoading: 只隐藏加载动画，主播结束直播的时候");
        if (getLoadingLayout().imageView_loading.getVisibility() == View.VISIBLE) {
            getLoadingLayout().animationDrawable_loading.stop();
            getLoadingLayout().imageView_loading.setVisibility(View.GONE);
            getLoadingLayout().textView_loading.setVisibility(View.GONE);
        }
    }

    /**
     * 重新拉流
     */
    public void rePullStream() {

        showLoading();
        removeFinish();

    }

    /**
     * Removes the fragment and nulls the field, so the next showFinish builds a new fragment with
     * fresh arguments. Does nothing when the fragment is not added.
     */
    public void removeFinish() {
        try {
            if (finishFragment != null && finishFragment.isAdded()) {
                FragmentTransaction transaction =
                        RoomController.getInstance().getBaseRoomHelper().getLiveRoomFragment().getChildFragmentManager().beginTransaction();
                transaction.remove(finishFragment);
                transaction.commitAllowingStateLoss();
                finishFragment=null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Read from RoomManager on every call, never cached, and may be null.
     */
    public RoomStateInfo getRoomStateInfo() {
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }


    /**
     * Removes every pending handler message and callback, including queued hearts and the horn
     * hide. shutdownNow discards queued batches and interrupts the running one, and the field is
     * nulled so refreshThumbUp can start over.
     */
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mExecutorService != null) {
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
    }


    /**
     * Handles only MESSAGE_WHAT_SHOW_HEART: it sizes the heart layout and adds one heart. Other
     * codes are ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_WHAT_SHOW_HEART:
                    setHeartLayoutHeight();
                     getHeartLayout() .addFavor();
                    break;
            }

        }
    }

    /**
     * One full batch of up to three hearts, queued by refreshThumbUp once for every three likes.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            for (int j = 0; j < 3; j++) {
                Activity activity = MyApplication.getInstance().getTopActivityStance();
                if (activity instanceof BaseRoomActivity && !((BaseRoomActivity) activity).isStop()) {
                    handler.sendEmptyMessage(MESSAGE_WHAT_SHOW_HEART);
                    try {
                        Thread.sleep(new Random().nextInt(150) + 150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                Thread.sleep(new Random().nextInt(250) + 500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
}
