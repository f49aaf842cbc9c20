/*
 * Runs one chat room's audio and video session on the Zego live-room SDK: it logs in, publishes
 * the local microphone and camera, plays remote streams and binds them to a small pool of ViewLive
 * widgets. Callers set the room identity with initData, the room state with roomIn, the activity
 * with setActivity and the widgets with initViews, then call doBusiness, which registers the SDK
 * callbacks before it logs in. Login completion, stream-added and stream-deleted events and play
 * and publish state callbacks feed startPlay, stopPlay and releaseLiveView. Those three keep the
 * widget pool and the per-stream play-count map in step. Mode switches such as joining the mic,
 * turning video on or off and changing which user video is watched change shared flags like
 * mIsJoinPublish, mIsPublishingVideo and mCurrentPlayingVideoStreamID, and updateView applies
 * those flags to the widgets again.
 */
package com.pelvonor.chat.modules.room.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.brivivo.demo.wutasdk.camera.WTCameraController;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment3;
import com.pelvonor.chat.modules.chatroom.model.RoomStateType;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.Helper.WidgetsHelper;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.modules.room.widgets.ViewLive;
import com.pelvonor.chat.modules.room.widgets.ViewLiveGroup;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.zego.livedemo5.ZegoApiManager;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoAudioPrepCallback;
import com.zego.zegoliveroom.callback.IZegoDeviceEventCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoStreamQuality;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 直播间管理
 */

public class RoomManager {

    /**
     * Size in bytes of each background-music buffer handed to the SDK by handleAuxCallback, and
     * the most bytes one read from the PCM asset can fill.
     */
    static final int AUX_DATA_LENGHT = 3528;        //辅助数据包大小

    /**
     * Channel count stamped on every aux buffer; it is fixed here and never read from the asset.
     */
    static final int AUX_DATA_CHANNEL_COUNT = 2;    //辅助数据通道数量

    /**
     * Sample rate stamped on every aux buffer; like the channel count it is a constant and is not
     * taken from the asset.
     */
    static final int AUX_DATA_SAMPLE_RATE = 44100;  //辅助数据采样率

    /**
     * Extra play parameter passed to startPlayingStream to pull a stream without video: in
     * startPlay before the user has joined the mic, and in switchVideoPlay when a watched video is
     * dropped.
     */
    private static final String ONLY_AUDIO = "onlyaudio=1"; // 仅播放音频，不播放视频的拉流参数

    /**
     * Delay before each login retry; loginRoom and reLoginRoom post themselves again after it
     * while isRetryLogin stays true and the error is not -2.
     */
    private static final long RETRY_LOGIN_DELAY_MILLIS = 100;     //ms


    /**
     * Room identity set by initData. roomType "live" selects the video-broadcast branches and any
     * other type the voice branches, while roomRole "anchor" or "audience" selects the login role
     * and the widgets that are used.
     */
    private String roomId;

    private String roomType;

    private String roomRole;

    private RoomStateInfo roomStateInfo;

    /**
     * Starts as STATE_UNKNOWN; this class only stores and returns it.
     */
    private RoomStateType roomStateType = RoomStateType.STATE_UNKNOWN;

    /**
     * Bound to the looper of the thread that builds the manager; it carries the delayed login
     * retries, and logoutRoom removes every message pending on it.
     */
    private Handler mHandler = new Handler();

    /**
     * Gate for delayed retries: loginRoom sets it, logoutRoom clears it, and each retry runnable
     * checks it just before it runs.
     */
    private boolean isRetryLogin = false;

    private String TAG = RoomManager.class.getSimpleName();

    /**
     * Fetches the SDK instance at once; initData, roomIn, setActivity and initViews still have to
     * run before doBusiness.
     */
    public RoomManager() {
        initVariables();
    }

    /**
     * Values are stored without checks and later compared by exact string equality against "live",
     * "voice", "anchor" and "audience".
     */
    public void initData(String roomId, String roomType, String roomRole) {

        this.roomId = roomId;

        this.roomType = roomType;

        this.roomRole = roomRole;

    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getRoomRole() {
        return this.roomRole;
    }

    // 是否是语音房
    public boolean isVoiceRoom() {
        // Only the exact string "voice" counts here, while updateView and startPlay test for
        // "live"; an unrecognised type is therefore handled as voice by those two but not by this
        // method.
        return TextUtils.equals("voice", getRoomType());
    }

    public void setRoomStateInfo(RoomStateInfo roomStateInfo) {
        this.roomStateInfo = roomStateInfo;
    }

    public RoomStateInfo getRoomStateInfo() {
        return roomStateInfo;
    }

    public void setRoomStateType(RoomStateType roomStateType) {
        this.roomStateType = roomStateType;
    }

    public RoomStateType getRoomStateType() {
        return roomStateType;
    }

    /**
     * Pool of widgets that can show a stream. initViews fills it, releaseLiveView,
     * getViewLiveByStreamID and isStreamExisted search it by stream ID, and stopAllStream walks
     * it.
     */
    private LinkedList<ViewLive> mListViewLive = new LinkedList<ViewLive>();

    /**
     * Shared SDK instance fetched from ZegoApiManager in the constructor; every other method calls
     * it without a null check.
     */
    private ZegoLiveRoom mZegoLiveRoom = null;                 // 即构SDK提供的音视频通信核心类
    /**
     * 推流Flag
     */
    private int mPublishFlag = 0;
    /**
     * Host stream ID taken from RoomStateInfo in roomIn; startPlay, handlePlaySucc and
     * handlePlayStop compare incoming IDs with it to tell the host's video from other users'
     * streams.
     */
    private String hostStreamId = null;
    /**
     * Own stream ID from RoomStateInfo; setPublishStreamID copies it into mPublishStreamID each
     * time a publish mode is prepared.
     */
    private String streamId = null; // 推流id

    /**
     * Widgets supplied by initViews: the big view shows the host stream or a full-screen own
     * preview, the small play view shows a chosen user video, the small publish view shows the own
     * camera, and the group positions the small window.
     */
    private ViewLive vlBigView;
    private ViewLive vlSmallViewPlay;
    private ViewLive vlSmallViewPublish;
    private ViewLiveGroup vlGroup;

    /**
     * Stream ID that is actually published; it stays empty until a publish* method copies
     * streamId, and most publish and preview paths return early while it is empty.
     */
    private String mPublishStreamID = null;
    /**
     * True from startPublishing until stopPublish or logoutRoom; reLoginRoom restores its value
     * after stopAllStream so an audience member who was publishing publishes again after the
     * relogin.
     */
    private boolean isPublishing = false;

    /**
     * Maps a stream ID to its count of successful starts. The presence of an entry is what lets
     * onPlayStateUpdate retry a failed play, so stopPlay removes the entry and every login
     * completion clears the whole map.
     */
    private HashMap<String, Integer> mStreamPlayLogMap = new HashMap<String, Integer>();//流的拉流次数记录

    /**
     * Read once from MyApplication when the object is built; when true, switchCamera delegates to
     * WTCameraController instead of toggling the SDK camera.
     */
    private boolean wtEnabled = MyApplication.wtEnabled;   //酷炫美颜 可用，则用之。

    /**
     * ID of the user video shown in the small play window, or null; updateView, joinLive, endVideo
     * and the cancel paths use it to put that window back.
     */
    private String mCurrentPlayingVideoStreamID = null;

    /**
     * Set by startVideo and cleared by endVideo, voiceToLiveConfirm and logoutRoom; it also gates
     * the zero-FPS toast in handlePublishQualityUpdate.
     */
    private boolean mIsPublishingVideo = false;     // 是否正在推音视频流

    /**
     * Set by publishStream and joinLive and cleared by logoutRoom; startPlay and switchVideoPlay
     * branch on it to choose between toggling video on a stream already pulled and restarting the
     * stream audio-only.
     */
    private boolean mIsJoinPublish = false;         // 举手连麦标志 case 视频直播房间：主播开麦拉上连麦和下麦时拉流方式不一样, 语音房：拉流是否只播放音频

    private boolean mIsShowPublishingVideo = false; // 上麦时，是否显示自己推的摄像头视频小窗口

    /**
     * Alternates between 0 and 1 across publish-quality callbacks, so the zero-FPS check runs on
     * every second callback.
     */
    private int publishQualityCount = 0;           // 推流质量回调计数


    /**
     * Must run before doBusiness: login success and stream callbacks compare against hostStreamId,
     * and every publish path copies streamId.
     */
    public void roomIn(RoomStateInfo roomStateInfo) {

        setRoomStateInfo(roomStateInfo);

        setHostStreamId(roomStateInfo.getRoom_stream_id());

        setStreamId(roomStateInfo.getStream_id());

        Log.w(TAG, "live_push_url: " + roomStateInfo.getLive_push_url());
        Log.w(TAG, "live_play_url: " + roomStateInfo.getLive_play_url());

    }


    public String getHostStreamId() {
        return hostStreamId;
    }

    public void setHostStreamId(String hostStreamId) {
        this.hostStreamId = hostStreamId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void setCurrentPlayingVideoStreamID(String streamId) {
        this.mCurrentPlayingVideoStreamID = streamId;
    }

    public String getCurrentPlayingVideoStreamID() {
        return mCurrentPlayingVideoStreamID;
    }

    public boolean isPublishingVideo() {
        return this.mIsPublishingVideo;
    }

    public void setShowPublishingVideo(boolean isShowPublishingVideo) {
        mIsShowPublishingVideo = isShowPublishingVideo;
    }

    public boolean isShowPublishingVideo() {
        return this.mIsShowPublishingVideo;
    }

    protected Activity mActivity;

    /**
     * Called from the constructor; the instance it stores is the one initViews hands to each
     * widget.
     */
    public void initVariables() {

        mZegoLiveRoom = ZegoApiManager.getInstance().getZegoLiveRoom();

    }


    /**
     * startPublish needs the activity to request permissions and setAppOrientation needs it to
     * read the display rotation; both skip that work while it is null.
     */
    public void setActivity(Activity activity) {

        this.mActivity = activity;

    }

    /**
     * Rebuilds the pool from scratch. Each non-null widget is given the SDK instance and added,
     * while a null argument is skipped and the field it would set keeps its old value.
     */
    public void initViews(ViewLive vlBigView, ViewLive vlSmallViewPlay, ViewLive vlSmallViewPublish, ViewLiveGroup vlGroup) {

        mListViewLive.clear();

        if (vlBigView != null) {
            this.vlBigView = vlBigView;
            vlBigView.setZegoLiveRoom(mZegoLiveRoom);
            mListViewLive.add(vlBigView);
        }

        if (vlSmallViewPlay != null) {
            this.vlSmallViewPlay = vlSmallViewPlay;
            vlSmallViewPlay.setZegoLiveRoom(mZegoLiveRoom);
            // Closing the small play window hides it, then asks the room mic list to close the
            // video with this widget's stream ID; an exception anywhere along that controller
            // chain is caught and only printed.
            vlSmallViewPlay.setOnCloseVideoListener(new ViewLive.CloseVideoListener() {
                @Override
                public void onCloseVideo() {

                    getVlSmallViewPlay().setVisibility(View.GONE);

                    try {
                        RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().getRoomMicList().closeVideoByStreamID(getVlSmallViewPlay().getStreamID());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mListViewLive.add(vlSmallViewPlay);
        }

        if (vlSmallViewPublish != null) {
            this.vlSmallViewPublish = vlSmallViewPublish;
            vlSmallViewPublish.setZegoLiveRoom(mZegoLiveRoom);
            // Closing the own camera window hides it and, when the room helper reports video
            // playing, ends video for the helper's current seat; exceptions are caught and printed
            // the same way.
            vlSmallViewPublish.setOnCloseVideoListener(new ViewLive.CloseVideoListener() {
                @Override
                public void onCloseVideo() {

                    getVlSmallViewPublish().setVisibility(View.GONE);

                    try {
                        BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                        if (baseRoomHelper != null) {
                            if (baseRoomHelper.isVideoPlaying()) {
                                baseRoomHelper.endVideo(baseRoomHelper.getSeat());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mListViewLive.add(vlSmallViewPublish);
        }

        if (vlGroup != null) {

            this.vlGroup = vlGroup;

            // Places the floating group 10dp in from the left, with its bottom edge 10dp above the
            // two-thirds line of the screen, for a window a quarter of the screen wide at 16:9.
            int padding = OtherUtils.dpToPx(10);
            vlGroup.setPositionX(padding);

            int screenWidth = OtherUtils.getScreenWidth(MyApplication.applicationContext);
            int screenHeight = OtherUtils.getScreenHeight(MyApplication.applicationContext);
            // Example: a 1080x1920 screen gives width 270 and height 270*16/9 = 480, so y =
            // 1920/3*2 - 480 - padding = 1280 - 480 - padding; the integer division runs before
            // the result widens to float.
            int width = screenWidth / 4;
            int height = width * 16 / 9;
            float y = screenHeight / 3 * 2 - height - padding;

            vlGroup.setPositionY(y);
        }

    }


    public ViewLive getVlBigView() {
        return vlBigView;
    }

    public ViewLive getVlSmallViewPlay() {
        return vlSmallViewPlay;
    }

    public ViewLive getVlSmallViewPublish() {
        return vlSmallViewPublish;
    }

    public ViewLiveGroup getVlGroup() {
        return vlGroup;
    }


    /**
     * The show* helpers dereference all three widgets without checks, so initViews must have been
     * given each of them first.
     */
    public void showBigView() {

        getVlSmallViewPublish().setVisibility(View.GONE);
        getVlSmallViewPlay().setVisibility(View.GONE);
        getVlBigView().setVisibility(View.VISIBLE);

    }

    /**
     * Leaves the big view's visibility as it is, so the small window overlays whatever is shown
     * there.
     */
    public void showSmallViewPlay() {

        getVlSmallViewPublish().setVisibility(View.GONE);
        getVlSmallViewPlay().setVisibility(View.VISIBLE);

    }

    public void showSmallViewPublish() {

        getVlSmallViewPlay().setVisibility(View.GONE);
        getVlSmallViewPublish().setVisibility(View.VISIBLE);

    }


    /**
     * Full screen hides the close icons on both small windows; changeViewToWindow shows them
     * again.
     */
    public void changeViewToFullScreen() {

        getVlGroup().changeViewToFullScreen();

        getVlSmallViewPlay().hideCloseVideoIcon();
        getVlSmallViewPublish().hideCloseVideoIcon();

    }

    public void changeViewToWindow() {

        getVlGroup().changeViewToWindow();

        getVlSmallViewPlay().showCloseVideoIcon();
        getVlSmallViewPublish().showCloseVideoIcon();

    }


    /**
     * Callbacks are registered before loginRoom so that stream, play and publish events arriving
     * after the login find handlers in place.
     */
    public void doBusiness() {

        // 配置即构的回调
        setZegoRoomCallback();
        setZegoDeviceEventCallback();
        setZegoLivePublisherCallback();
        setZegoLivePlayerCallback();
        setZegoAudioPrepCallback();

        // 加入直播间
        loginRoom();

    }


    /**
     * 根据需要执行updateview
     */
    public void updateView() {

        // Snapshot needed because switchVideoPlay in join-publish mode resets
        // mIsShowPublishingVideo to false; the saved value decides which window is shown below and
        // is written back at the end.
        boolean isShowPublishingVideo = mIsShowPublishingVideo;

        // Any roomType other than "live" takes the voice branch, and a role other than anchor or
        // audience changes nothing.
        if ("live".equals(roomType)) {      // 视频直播房间

            if ("anchor".equals(roomRole)) {  // 主播

                // 开始推视频流
                if (!TextUtils.isEmpty(mPublishStreamID)) {

                    // Live-room anchor: once a publish ID exists, the SDK preview is pointed at
                    // the big view, the start-live layout gives way to the chat container, and the
                    // loading UI is hidden.
                    ViewLive viewLive;

                    // 大屏
                    viewLive = getVlBigView();
                    if (viewLive != null) {
                        viewLive.setVisibility(View.VISIBLE);
                        viewLive.setStreamID(mPublishStreamID);
                        viewLive.setPublishView(true);

                        // 设置预览view
                        mZegoLiveRoom.setPreviewView(viewLive.getTextureView());
                    }

                    // 隐藏开播布局 显示聊天
                    RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getStartLiveLayout().setVisibility(View.GONE);

                    if (RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getContainer().getVisibility() != View.VISIBLE) {
                        RoomController.getInstance().getBaseRoomHelper().getBaseRoomPresenter().getWidgetsHelper().getContainer().setVisibility(View.VISIBLE);
                    }

                    // 视频直播：隐藏loading界面
                    RoomController.getInstance().getBaseRoomHelper().getLiveRoomPresenter().getWidgetsHelper().hideAllLoading();
                }

                // 拉流
                if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID)) {

                    // Puts the watched user video back into the small play window over the
                    // anchor's big preview.
                    switchVideoPlay(mCurrentPlayingVideoStreamID, true);

                    showSmallViewPlay();

                }

            } else if ("audience".equals(roomRole)) {  // 观众

                // 视频直播：拉流
                String streamID = getHostStreamId();

                // Audience: the host stream's output is rebound to the big view with
                // updatePlayView rather than started again, and handlePlaySucc runs at once to
                // dismiss loading.
                if (!TextUtils.isEmpty(streamID)) {

                    Log.w(TAG, ": start play host stream(" + streamID + ")");

                    ViewLive viewLive = getVlBigView();

                    if (viewLive != null) {

                        // 设置播放view
                        viewLive.setVisibility(View.VISIBLE);
                        viewLive.setStreamID(streamID);
                        viewLive.setPlayView(true);

                        // 开始拉流
                        mZegoLiveRoom.updatePlayView(streamID, viewLive.getTextureView());
                        mZegoLiveRoom.setViewMode(1, streamID);

                        // 播放成功，隐藏loading界面等
                        handlePlaySucc(streamID);
                    }
                }

                // An audience member with the camera on previews into the small publish window,
                // because the big view holds the host.
                if (mIsPublishingVideo) {
                    // 设置推流摄像头view
                    ViewLive viewLive = getVlSmallViewPublish();
                    if (viewLive != null) {
                        viewLive.setStreamID(mPublishStreamID);
                        viewLive.setPublishView(true);
                        mZegoLiveRoom.setPreviewView(viewLive.getTextureView());
                    }

                }

                if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID)) {

                    switchVideoPlay(mCurrentPlayingVideoStreamID, true);

                }

                // The own camera window wins when the saved flag asks for it and own video is on;
                // otherwise the watched video's window is shown if there is one.
                if (isShowPublishingVideo && mIsPublishingVideo) {

                    showSmallViewPublish();

                } else {
                    if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID)) {
                        showSmallViewPlay();
                    }
                }
            }

        } else {         // 语音房

            // Voice-room anchor: the own camera uses the big view, while a watched video still
            // uses the small play window.
            if ("anchor".equals(roomRole)) {              // 语音房主播

                if (mIsPublishingVideo) {

                    ViewLive viewLive = getVlBigView();

                    // 设置推流摄像头view
                    if (viewLive != null) {
                        viewLive.setStreamID(mPublishStreamID);
                        viewLive.setPublishView(true);
                        mZegoLiveRoom.setPreviewView(viewLive.getTextureView());
                    }

                }

                // 拉流
                if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID)) {

                    switchVideoPlay(mCurrentPlayingVideoStreamID, true);

                }

                // showBigView also hides both small windows, so a watched video is hidden while
                // the anchor's own camera is shown.
                if (isShowPublishingVideo && mIsPublishingVideo) {

                    showBigView();

                } else {

                    if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID)) {
                        showSmallViewPlay();
                    }

                }

            } else if ("audience".equals(roomRole)) {  // 语音房观众

                // Voice-room audience uses the same window layout as live-room audience, without
                // the host stream in the big view.
                if (mIsPublishingVideo) {

                    ViewLive viewLive = getVlSmallViewPublish();

                    // 设置推流摄像头view
                    if (viewLive != null) {
                        viewLive.setStreamID(mPublishStreamID);
                        viewLive.setPublishView(true);
                        mZegoLiveRoom.setPreviewView(viewLive.getTextureView());
                    }
                }

                // 拉流
                if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID)) {

                    switchVideoPlay(mCurrentPlayingVideoStreamID, true);

                }

                if (isShowPublishingVideo && mIsPublishingVideo) {

                    showSmallViewPublish();

                } else {

                    if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID)) {
                        showSmallViewPlay();
                    }

                }

            }
        }

        this.mIsShowPublishingVideo = isShowPublishingVideo;

    }


    /**
     * 登录房间
     */
    public void loginRoom() {

        Log.w(TAG, "loginRoom");

        // Arms the retry loop; logoutRoom disarms it.
        isRetryLogin = true;

        // Login role: 1 for anchor and 2 for audience; any other role string stays at 1.
        int role = 1;

        if ("anchor".equals(roomRole)) {   // 主播

            role = 1;

        } else if ("audience".equals(roomRole)) { // 观众

            role = 2;

        }

        boolean hasInited = mZegoLiveRoom.loginRoom(roomId, role, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {


                Log.w(TAG, "onLoginCompletion: errorCode: " + errorCode);


                showZegoStreamInfo("1", zegoStreamInfos);

                // Each completion starts with nothing published and no play history; the streams
                // it lists are registered again below.
                isPublishing = false;

                mStreamPlayLogMap.clear();

                if (errorCode == 0) {

                    // Marks the SDK room as joined; handlePublishStop reads this flag when it
                    // decides whether to restart publishing for the floating window.
                    RoomController.getInstance().setExistZegoRoom(true);

                    if ("anchor".equals(roomRole)) {      // 主播

                        // Anchor: prepare the local preview, play every stream already in the
                        // room, and in a voice room also start publishing right away when a
                        // publish ID is set.
                        handleAnchorLoginRoomSuccess(zegoStreamInfos);

                        // 进语音房时，默认举手连麦状态
                        if ("voice".equals(roomType)) {

                            setPublishFlagJoinPublish();

                            if (!TextUtils.isEmpty(mPublishStreamID)) {
                                startPublishing();
                            }
                        }

                    } else if ("audience".equals(roomRole)) {  // 观众

                        // Audience only plays the streams already in the room; no publishing
                        // starts here.
                        handleAudienceLoginRoomSuccess(zegoStreamInfos);

                    }

                } else {

                    if ("anchor".equals(roomRole)) {      // 主播

                        Log.w(TAG, ": onLoginRoom fail roomId(" + roomId + "), errorCode:" + errorCode);

                    } else if ("audience".equals(roomRole)) {  // 观众

                        Log.w(TAG, ": onLoginRoom fail roomId(" + roomId + ") errorCode:" + errorCode);

                    }

                    // Error -2 ends the retries. Any other error calls loginRoom again after 100
                    // ms, which sets isRetryLogin once more and leads back to this callback.
                    if (errorCode != -2) {

                        // 每0.1秒重试登录一次
                        mHandler.postDelayed(new Runnable() {
                            public void run() {

                                if (isRetryLogin) {
                                    loginRoom();
                                }

                            }
                        }, RETRY_LOGIN_DELAY_MILLIS);

                    }

                }
            }
        });

        // 登录失败且即构用户信息未初始化成功时，初始化用户信息
        if (!hasInited && !UserHelper.getInstance().isZegoInitUserInfoSuccess()) {

            // When loginRoom returns false and the user's Zego info has not been set up, it is set
            // up here.
            UserHelper.getInstance().initZegoUserInfo();

        }

        Log.w(TAG, "loginRoom: " + hasInited);

    }


    /**
     * Rejoin after a disconnect or device error. Every stream is stopped and its widget freed
     * first, but isPublishing is saved and restored because stopPublish, called from
     * stopAllStream, can clear it.
     */
    private void reLoginRoom() {

        // 停止所有流的发布和播放
        boolean wasPublishing = isPublishing;
        stopAllStream();
        isPublishing = wasPublishing;

        Log.w(TAG, "reLoginRoom");

        int role = 1;

        if ("anchor".equals(roomRole)) {   // 主播

            role = 1;

        } else if ("audience".equals(roomRole)) { // 观众

            role = 2;

        }

        boolean hasInited = mZegoLiveRoom.loginRoom(roomId, role, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {


                Log.w(TAG, "onLoginCompletion: errorCode: " + errorCode);


                showZegoStreamInfo("2", zegoStreamInfos);

                mStreamPlayLogMap.clear();

                if (errorCode == 0) {

                    // Both roles replay the listed streams through the audience handler, which
                    // only plays them. Publishing then restarts: always for an anchor, and for an
                    // audience member only if it was publishing before.
                    handleAudienceLoginRoomSuccess(zegoStreamInfos);

                    // 重新登录房间后，推流
                    if ("anchor".equals(roomRole)) {      // 主播

                        startPublishing();

                    } else if ("audience".equals(roomRole)) {  // 观众

                        if (isPublishing) {
                            startPublishing();
                        }

                    }

                } else {

                    if ("anchor".equals(roomRole)) {      // 主播

                        Log.w(TAG, ": onLoginRoom fail roomId(" + roomId + "), errorCode:" + errorCode);

                    } else if ("audience".equals(roomRole)) {  // 观众

                        Log.w(TAG, ": onLoginRoom fail roomId(" + roomId + ") errorCode:" + errorCode);

                    }

                    // Retries go back through reLoginRoom, which does not set isRetryLogin itself,
                    // so they run only while an earlier loginRoom has left that flag true.
                    if (errorCode != -2) {

                        // 每0.1秒重试登录一次
                        mHandler.postDelayed(new Runnable() {
                            public void run() {

                                if (isRetryLogin) {
                                    reLoginRoom();
                                }

                            }
                        }, RETRY_LOGIN_DELAY_MILLIS);

                    }

                }
            }
        });

        // 登录失败且即构用户信息未初始化成功时，初始化用户信息
        if (!hasInited && !UserHelper.getInstance().isZegoInitUserInfoSuccess()) {

            UserHelper.getInstance().initZegoUserInfo();

        }

        Log.w(TAG, "reLoginRoom: " + hasInited);

    }


    // ====================================================================================
    // zego 设置回调 [s]

    private void setZegoLivePlayerCallback() {

        // 设置播放回调
        mZegoLiveRoom.setZegoLivePlayerCallback(new IZegoLivePlayerCallback() {
            @Override
            public void onPlayStateUpdate(int stateCode, String streamID) {

                Log.w(TAG, ": onPlayStateUpdate(" + streamID + ") --stateCode:" + stateCode);

                // State 0 means the stream plays. Any other state frees the stream's widget and
                // starts it again if it is still in mStreamPlayLogMap; stopPlay removes the entry,
                // so a stream stopped on purpose is not retried.
                if (stateCode == 0) {

                    // 拉流成功
                    handlePlaySucc(streamID);

                } else {

                    showToast("onPlay (" + streamID + "): " + stateCode);

                    // 拉流失败
                    releaseLiveView(streamID);

                    // 已记录的流重试拉流
                    if (mStreamPlayLogMap.get(streamID) != null) {

                        startPlay(streamID);

                    }

                }
            }

            @Override
            public void onPlayQualityUpdate(String streamID, ZegoStreamQuality streamQuality) {

                // SDK定期发送正在播放的流质量参数的回调。参考ZegoStreamQuality类定义。

                handlePlayQualityUpdate(streamID, streamQuality.quality, streamQuality.videoFPS, streamQuality.videoBitrate);
                // Forwards the stream ID to the room helper when one exists.
                playQualityUpdate(streamID);

            }

            @Override
            public void onVideoSizeChangedTo(String streamID, int width, int height) {

                //  这里控制直播端毕竟是竖屏也显示成横屏的问题
                handleVideoSizeChanged(streamID, width, height);

            }


            @Override
            public void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
            }

            //连麦接口，收到主播有结束连麦请求
            @Override
            public void onRecvEndJoinLiveCommand(String fromUserId, String fromUserName, String roomId) {
            }

        });

    }

    private void setZegoLivePublisherCallback() {

        // 设置推流回调
        mZegoLiveRoom.setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {

            @Override
            public void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo) {

                // State 0 means the publish succeeded and share URLs are sent; every other code
                // goes to handlePublishStop with that code.
                if (stateCode == 0) {
                    // 发布成功
                    // 设置推流分享url
                    handlePublishSucc(streamID, streamInfo);
                } else {
                    handlePublishStop(stateCode, streamID);
                }

            }

            @Override
            public void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
            }


            @Override
            public void onPublishQualityUpdate(String streamID, ZegoStreamQuality streamQuality) {

                handlePublishQualityUpdate(streamID, streamQuality.quality, streamQuality.videoFPS, streamQuality.videoBitrate);
                publishQualityUpdate(streamID);
            }

            // handleAuxCallback returns null while background music is disabled, so no aux audio
            // is supplied.
            @Override
            public AuxData onAuxCallback(int dataLen) {

                return handleAuxCallback(dataLen);

            }

            @Override
            public void onCaptureVideoSizeChangedTo(int width, int height) {

            }

            @Override
            public void onMixStreamConfigUpdate(int errorCode, String streamID, HashMap<String, Object> streamInfo) {

            }
        });

    }


    private void setZegoDeviceEventCallback() {

        mZegoLiveRoom.setZegoDeviceEventCallback(new IZegoDeviceEventCallback() {
            @Override
            public void onDeviceError(String deviceName, int errorCode) {

                // A device error forces a full rejoin: an SDK logout, then reLoginRoom. This
                // class's own logoutRoom is not used, so callbacks stay registered and
                // isRetryLogin keeps its value.
                showToast("onDeviceErr code: " + errorCode + "\n str: " + deviceName);

                // 设备出错，重新登录房间
                Log.w(TAG, "logoutRoom");

                mZegoLiveRoom.logoutRoom();

                reLoginRoom();
            }
        });
    }

    private void setZegoRoomCallback() {

        // 设置房间回调
        mZegoLiveRoom.setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onDisconnect(int errorCode, String roomID) {

                Log.w(TAG, ": onDisconnected, roomID:" + roomID + ", errorCode:" + errorCode);

                // A disconnect rejoins without an SDK logout first.
                reLoginRoom();

            }

            @Override
            public void onStreamUpdated(int type, ZegoStreamInfo[] listStream, String roomID) {

                // Null or empty lists are ignored, as are update types other than the two handled
                // cases.
                if (null != listStream && listStream.length > 0) {
                    switch (type) {

                        case 2001:      // 新增流

                            handleStreamAdded(listStream, roomID);
                            break;

                        case 2002:      // 删除流

                            handleStreamDeleted(listStream, roomID);
                            break;

                        default:
                            break;
                    }
                }
            }

            @Override
            public void onKickOut(int i, String s) {

            }

            @Override
            public void onReconnect(int i, String s) {
            }

            @Override
            public void onTempBroken(int i, String s) {
            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String s) {

            }

            @Override
            public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {

            }
        });
    }

    private void setZegoAudioPrepCallback() {

        // 声音前置处理回调
        mZegoLiveRoom.setZegoAudioPrepCallback(new IZegoAudioPrepCallback() {
            @Override
            public void onAudioPrep(ByteBuffer inData, int sampleCount, int bitDepth, int sampleRate, ByteBuffer outData) {

                // Pass-through: both buffers are rewound and the input is copied unchanged into
                // the output, whose limit becomes sampleCount times bitDepth; for example 441 and
                // 2 give a limit of 882.
                if (inData != null && outData != null) {

                    inData.position(0);

                    outData.position(0);
                    outData.limit(sampleCount * bitDepth);
                    outData.put(inData);

                }

            }
        });
    }

    // zego 设置回调 [e]
    // ====================================================================================

    // ====================================================================================
    // zego 回调处理 [s]

    /**
     * 获取一个View用于显示流
     *
     *
     * @return View
     */
    protected ViewLive getFreeViewLive() {

        // Returns the first free widget in the pool and makes it visible; returns null when every
        // widget is taken or the pool is empty.
        ViewLive vlFreeView = null;

        int nSize = mListViewLive.size();

        for (int i = 0; i < nSize; i++) {

            ViewLive viewLive = mListViewLive.get(i);

            if (viewLive.isFree()) {

                vlFreeView = viewLive;

                vlFreeView.setVisibility(View.VISIBLE);

                break;

            }
        }

        return vlFreeView;
    }

    /**
     * Anchor login success: prepare publishing first, then register each listed stream with count
     * 0 and play it.
     */
    protected void handleAnchorLoginRoomSuccess(ZegoStreamInfo[] zegoStreamInfos) {

        Log.w(TAG, ": onLoginRoom success(" + roomId
                + "), streamCounts:"
                + zegoStreamInfos.length);

        // 主播开始直播推流
        startPublish();

        // 获取其他在线主播信息列表，拉流
        if (null != zegoStreamInfos && zegoStreamInfos.length > 0) {

            for (int i = 0; i < zegoStreamInfos.length; i++) {

                String streamId = zegoStreamInfos[i].streamID;

                // The 0 entry goes in before startPlay so that a failure callback finds it and
                // retries; startPlay raises it to 1 when the start succeeds.
                mStreamPlayLogMap.put(streamId, 0);
                startPlay(streamId);    // 拉流

            }

        }

    }

    protected void handleAudienceLoginRoomSuccess(ZegoStreamInfo[] zegoStreamInfos) {

        // 观众拉流
        Log.w(TAG, ": onLoginRoom success(" + roomId
                + "), streamCounts:"
                + zegoStreamInfos.length);

        if (null != zegoStreamInfos && zegoStreamInfos.length > 0) {

            for (int i = 0; i < zegoStreamInfos.length; i++) {

                String streamId = zegoStreamInfos[i].streamID;

                mStreamPlayLogMap.put(streamId, 0);

                startPlay(streamId);    // 拉流

            }

        }
    }

    /**
     * 开始直播推流
     */
    public void startPublish() {

        // On API 23 and later both camera and microphone must already be granted. Otherwise
        // permissions are requested with code 101 through mActivity, when it is set, and nothing
        // is published here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

                // 推流
                publishStream();

            } else {

                if (mActivity != null) {

                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 101);

                }
            }

        } else {

            // 推流
            publishStream();

        }

    }


    /**
     * 推流
     */
    public void publishStream() {

        // 视频直播端、房间的开麦连麦 publishStream
        setPublishStreamID();

        if (!TextUtils.isEmpty(mPublishStreamID)) {

            Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");

            int trafficControlProperties = 3;

            mZegoLiveRoom.enableTrafficControl(trafficControlProperties, true);

            // 语音房不打开Camera，其他类型房打开Camera
            boolean enableCamera = !isVoiceRoom();

            // Remembered so that pauseCamera and resumeCamera know whether there is a camera to
            // pause.
            this.enableCamera = enableCamera;

            if (enableCamera) {

                mZegoLiveRoom.setFrontCam(true);
            }

            mZegoLiveRoom.enableCamera(enableCamera);

            mZegoLiveRoom.enableMic(true);

            mZegoLiveRoom.setPreviewViewMode(1);

            // Preview starts only with the camera on and a big view present; a voice room
            // publishes audio only.
            if (enableCamera) {

                // 设置推流摄像头view
                ViewLive viewLive = getVlBigView();
                if (viewLive != null) {
                    viewLive.setVisibility(View.VISIBLE);
                    viewLive.setStreamID(mPublishStreamID);
                    viewLive.setPublishView(true);
                    mZegoLiveRoom.setPreviewView(viewLive.getTextureView());

                    // 开始播放摄像头
                    mZegoLiveRoom.startPreview();
                }

            }

            // After preparation the flag is 0 and mIsJoinPublish is true, so later startPlay calls
            // pull other users' video as well, with that video deactivated until it is chosen.
            mPublishFlag = 0;

            mIsJoinPublish = true;

        }

    }

    /**
     * 开麦连麦 推流
     */
    public void publishStreamJoinPublish() {

        // 视频直播端、房间的开麦连麦 publishStream
        setPublishStreamID();

        if (!TextUtils.isEmpty(mPublishStreamID)) {

            // Same preparation as publishStream, but the camera is forced on in every room type
            // and the preview always goes to the big view; without a big view nothing happens.
            ViewLive viewLive = getVlBigView();

            if (viewLive != null) {

                Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");

                // 设置推流摄像头view
                viewLive.setVisibility(View.VISIBLE);
                viewLive.setStreamID(mPublishStreamID);
                viewLive.setPublishView(true);

                int trafficControlProperties = 3;
                mZegoLiveRoom.enableTrafficControl(trafficControlProperties, true);

                this.enableCamera = true;

                mZegoLiveRoom.setFrontCam(true);

                mZegoLiveRoom.enableCamera(true);

                mZegoLiveRoom.enableMic(true);

                mZegoLiveRoom.setPreviewViewMode(1);

                mZegoLiveRoom.setPreviewView(viewLive.getTextureView());
                mZegoLiveRoom.startPreview();

                setPublishFlagJoinPublish();   // 设置连麦推流标志位

            }

        }

    }


    /**
     * 开始推流
     */
    public void startPublishing() {

        // Only starts sending and expects a publish* method to have set mPublishStreamID and the
        // camera and mic state. Echo cancellation and the saved beauty levels are applied first so
        // the stream starts with them.
        mZegoLiveRoom.enableAEC(true);
        BeautyDialogFragment3.applyLevels(MyApplication.applicationContext);

        boolean hasInited = mZegoLiveRoom.startPublishing(mPublishStreamID, "mPublishTitle", mPublishFlag);
        // Set even when the SDK call returns false; only the log records that result.
        isPublishing = true;
        Log.w(TAG, ": start publishing(" + mPublishStreamID + ") mPublishFlag: " + mPublishFlag + " startPublishingSucc?: " + hasInited);

    }

    /**
     * 设置推流标志位
     */
    private void setPublishFlagJoinPublish() {

        mPublishFlag = 0;
    }

    /**
     * 设置推流id
     */
    private void setPublishStreamID() {
        // Copies the room-state stream ID; before roomIn this is null and the callers skip
        // publishing.
        mPublishStreamID = getStreamId();
    }

    /**
     * 推流成功后 更新流附加信息（分享url）
     *
     * @param streamID
     * @param info
     */
    private void handlePublishSucc(String streamID, HashMap<String, Object> info) {
        Log.w(TAG, "handlePublishSucc: streamID: " + streamID);

        // 设置推流分享url
        ViewLive viewLivePublish = getViewLiveByStreamID(streamID);
        // Stream extra info is sent only when a widget holds this stream and both an HLS and an
        // RTMP URL exist, for example {"first":"true","Hls":<first hls>,"rtmp":<first rtmp>}.
        List<String> listUrls = getShareUrlList(info);

        if (null != viewLivePublish && listUrls.size() >= 2) {
            Map<String, String> mapUrls = new HashMap<>();
            mapUrls.put("first", String.valueOf(true));
            mapUrls.put("Hls", listUrls.get(0));
            mapUrls.put("rtmp", listUrls.get(1));
            String jsonExtra = JSON.toJSONString(mapUrls);
            mZegoLiveRoom.updateStreamExtraInfo(jsonExtra);
        }
    }

    private void handlePublishStop(int stateCode, String streamID) {
        Log.w(TAG, ": onPublishStop(" + streamID + ") --stateCode:" + stateCode);

        // For state 7, publishing restarts when the controller needs the floating window and the
        // SDK room is still joined. Every other case, including the 1 passed by stopPublish and
        // changeToVoice, only frees the widget.
        if (7 == stateCode) {

            // 当前浮窗模块正在使用
            if (RoomController.getInstance().isNeedFloat()
                    && RoomController.getInstance().isExistZegoRoom()) {
                startPublishing();
            } else {
                releaseLiveView(streamID);
            }

        } else {
            releaseLiveView(streamID);
        }

    }


    /**
     * Frees every pool widget bound to the ID, not just the first; an empty ID does nothing.
     */
    public void releaseLiveView(String streamID) {

        if (!TextUtils.isEmpty(streamID)) {

            int nLen = mListViewLive.size();

            for (int i = 0; i < nLen; i++) {

                ViewLive viewLive = mListViewLive.get(i);

                if (streamID.equals(viewLive.getStreamID())) {
                    viewLive.setFree();
                }
            }
        }

    }

    /**
     * First widget bound to the ID, or null for an empty ID or when nothing matches.
     */
    private ViewLive getViewLiveByStreamID(String streamID) {

        if (!TextUtils.isEmpty(streamID)) {

            for (ViewLive viewLive : mListViewLive) {

                if (streamID.equals(viewLive.getStreamID())) {

                    return viewLive;

                }
            }
        }

        return null;
    }

    /**
     * Takes the first HLS URL and then the first RTMP URL from the publish info, so the list holds
     * 0, 1 or 2 entries.
     */
    private List<String> getShareUrlList(HashMap<String, Object> info) {
        List<String> urlist = new ArrayList<>();
        if (null != info) {
            String[] rtmpUrls;
            rtmpUrls = (String[]) info.get("hlsList");
            if (null != rtmpUrls && rtmpUrls.length > 0) {
                urlist.add(rtmpUrls[0]);
            }
            rtmpUrls = (String[]) info.get("rtmpList");
            if (null != rtmpUrls && rtmpUrls.length > 0) {
                urlist.add(rtmpUrls[0]);
            }
        }
        return urlist;
    }

    /**
     * 推流质量更新
     *
     * @param streamID
     */
    private void publishQualityUpdate(String streamID) {

        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            RoomController.getInstance().getBaseRoomHelper().publishQualityUpdate(streamID);
        }

    }

    /**
     * 正在推流时的质量回调处理
     *
     * @param streamID
     * @param quality
     * @param videoFPS
     * @param videoBitrate
     */
    private void handlePublishQualityUpdate(String streamID, int quality, double videoFPS, double videoBitrate) {

        ViewLive viewLive = getViewLiveByStreamID(streamID);

        // 推流状态：卡/正常（quality）
        String publishStreamQuality = String.format("publishStreamQuality:%d, streamId: %s, videoFPS: %.2f, videoBitrate: %.2fKb/s", quality, streamID, videoFPS, videoBitrate);

        // Runs only with own video on. The counter makes it check every second callback: 0 becomes
        // 1 with no check, then 1 becomes 0 and the toast shows if the FPS is exactly 0.
        if (mIsPublishingVideo) {       // 有视频流时，才触发弹窗警告

            if (publishQualityCount >= 1) {

                publishQualityCount = 0;

                if(videoFPS == 0){
                    ToastUtils.getInstance().showToast(MyApplication.applicationContext, "开启视频失败，请重试");
                }

            } else {
                publishQualityCount++;
            }

        }

    }


    private AuxData handleAuxCallback(int dataLen) {

        AuxData auxData = null;

        // Each callback reads the next AUX_DATA_LENGHT bytes of the asset "a.pcm", which is opened
        // on first use. At end of stream the asset is closed and nulled, so the next callback
        // reopens it and the music loops.
        if (mEnableBackgroundMusic) {

            auxData = new AuxData();

            auxData.dataBuf = new byte[AUX_DATA_LENGHT];

            // 从 assets 中读取音频数据填充至 auxData.dataBuf
            try {

                AssetManager am = MyApplication.applicationContext.getAssets();

                if (mIsBackgroundMusic == null) {
                    mIsBackgroundMusic = am.open("a.pcm");
                }

                // A short last read leaves the rest of the fresh buffer zero, and a read of 0 or
                // less hands the SDK a zero-filled buffer for that one callback.
                int len = mIsBackgroundMusic.read(auxData.dataBuf);

                if (len <= 0) {
                    mIsBackgroundMusic.close();
                    mIsBackgroundMusic = null;
                }

            } catch (IOException e) {
                // An IO error still returns the buffer, with channel count and sample rate set.
                e.printStackTrace();
            }

            // 辅助数据通道数量
            auxData.channelCount = AUX_DATA_CHANNEL_COUNT;

            // 辅助数据采样率
            auxData.sampleRate = AUX_DATA_SAMPLE_RATE;

        }

        return auxData;
    }

    /**
     * Asset stream kept open between aux callbacks; null means the next callback reopens it from
     * the start.
     */
    private InputStream mIsBackgroundMusic = null;
    private boolean mEnableBackgroundMusic = false;

    /**
     * Each added stream is registered with count 0 before it plays, which also resets the count of
     * a stream that appears again.
     */
    private void handleStreamAdded(ZegoStreamInfo[] listStream, String roomID) {

        if (null != listStream && listStream.length > 0) {

            for (int i = 0; i < listStream.length; i++) {
                Log.e(TAG, ": added stream(" + listStream[i].streamID + ") [ " + listStream[i].userName + " ]");
                mStreamPlayLogMap.put(listStream[i].streamID, 0);

                startPlay(listStream[i].streamID);

            }
        }
    }

    /**
     * Deleted streams go through stopPlay, which also drops their map entry so no retry follows.
     */
    private void handleStreamDeleted(ZegoStreamInfo[] listStream, String roomID) {
        if (null != listStream && listStream.length > 0) {
            for (int i = 0; i < listStream.length; i++) {

                Log.e(TAG, ": deleted stream(" + listStream[i].streamID + ")[ " + listStream[i].userName + " ]");

                stopPlay(listStream[i].streamID);

            }
        }
    }


    /**
     * 开始拉流
     *
     * @param streamID
     */
    private void startPlay(String streamID) {

        // An empty ID is logged and skipped.
        if (TextUtils.isEmpty(streamID)) {
            Log.e(TAG, "startPlay empty: " + streamID);
            return;
        }

        boolean streamExisted = isStreamExisted(streamID);

        // A stream already bound to a widget is stopped and its widgets freed before it is started
        // again.
        if (streamExisted) {
            Log.e(TAG, "startPlay 流已存在: " + streamID);
            showToast("流已存在");
            releaseLiveView(streamID);
            mZegoLiveRoom.stopPlayingStream(streamID);   // 开始拉流前，停止拉流
        }

        Log.e(TAG, ": start play stream(" + streamID + ")");

        boolean hasInited = false;

        if ("live".equals(roomType)) { // 视频直播房间

            // In a live room only the host stream gets a view, the big one, with audio and video
            // active; without a big view nothing starts and the count is left unchanged.
            if (streamID.equals(getHostStreamId())) {       // 拉取对方

                ViewLive viewLive = getVlBigView();

                if (viewLive != null) {

                    // 设置播放view
                    viewLive.setVisibility(View.VISIBLE);
                    viewLive.setStreamID(streamID);
                    viewLive.setPlayView(true);

                    // 开始拉流
                    hasInited = mZegoLiveRoom.startPlayingStream(streamID, viewLive.getTextureView());

                    mZegoLiveRoom.activateAudioPlayStream(streamID, true);
                    activateVideoPlayStream(streamID, true);
                    mZegoLiveRoom.setViewMode(1, streamID);
                }

            } else { // 拉取观众视频信息

                // 开麦连麦时才拉视频流
                if (mIsJoinPublish) {
                    // Other users' streams get no view. After joining the mic they are pulled with
                    // video but deactivated, so switchVideoPlay can later activate one; before
                    // that they are pulled audio-only.
                    hasInited = mZegoLiveRoom.startPlayingStream(streamID, null);
                    activateVideoPlayStream(streamID, false);
                } else {
                    hasInited = mZegoLiveRoom.startPlayingStream(streamID, null, ONLY_AUDIO);
                }

                mZegoLiveRoom.activateAudioPlayStream(streamID, true);

            }


        } else {        // 语音房

            // Voice rooms apply the same join-mic rule to every stream, the host's included.
            if (mIsJoinPublish) {
                hasInited = mZegoLiveRoom.startPlayingStream(streamID, null);
                activateVideoPlayStream(streamID, false);
            } else {
                // 仅拉音频流
                hasInited = mZegoLiveRoom.startPlayingStream(streamID, null, ONLY_AUDIO);
            }

            mZegoLiveRoom.activateAudioPlayStream(streamID, true);

        }

        // 记录拉流次数
        if (hasInited) {

            // The count rises by one per successful start: a registered 0 becomes 1, and a retry
            // that succeeds makes it 2. An unregistered stream starts at 1 and so becomes eligible
            // for retries too.
            int playCount = 1;

            Integer iPlayCount = mStreamPlayLogMap.get(streamID);

            if (iPlayCount != null) {
                playCount += iPlayCount.intValue();
            }

            Log.e(TAG, "startPlay: streamID: " + streamID + " count: " + playCount);

            mStreamPlayLogMap.put(streamID, playCount);
        }

    }


    /**
     * 停止拉流
     */
    public void stopPlay(String streamID) {

        // Widget cleanup and the host-loss UI come first, then the SDK stop, then removal of the
        // map entry, which stops onPlayStateUpdate from retrying this stream.
        if (!TextUtils.isEmpty(streamID)) {

            handlePlayStop(streamID);

            Log.e(TAG, ": stop play stream(" + streamID + ")");

            mZegoLiveRoom.stopPlayingStream(streamID);

            mStreamPlayLogMap.remove(streamID);

        }
    }


    private void playQualityUpdate(String streamID) {

        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            RoomController.getInstance().getBaseRoomHelper().playQualityUpdate(streamID);
        }

    }


    private void handlePlayQualityUpdate(String streamID, int quality, double videoFPS, double videoBitrate) {

        ViewLive viewLive = getViewLiveByStreamID(streamID);

    }


    // 这里控制直播端毕竟是竖屏也显示成横屏的问题
    private void handleVideoSizeChanged(String streamId, int width, int height) {

        // Only landscape video changes the mode: mode 0 in a portrait widget and mode 1 otherwise.
        // Example: a 1280x720 stream in a 1080x1920 widget gets mode 0, while a portrait stream
        // keeps its current mode.
        if (width > height) {           // 横屏

            ViewLive viewLive = getViewLiveByStreamID(streamId);
            if (viewLive != null) {
                if (viewLive.getWidth() < viewLive.getHeight()) {
                    mZegoLiveRoom.setViewMode(0, streamId);
                } else {
                    mZegoLiveRoom.setViewMode(1, streamId);
                }
            }

        }

    }


    /**
     * 播放成功，隐藏loading界面等
     *
     * @param streamID
     */
    private void handlePlaySucc(String streamID) {
        Log.e(TAG, "handlePlaySucc: " + streamID);

        // 视频直播：隐藏loading界面
        if (streamID.equals(getHostStreamId())) {

            // Only the host stream hides the loading UI. The call is posted 50 ms later on a new
            // Handler for the calling thread's looper, so logoutRoom's clearing of mHandler does
            // not cancel it.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
                    if (baseRoomHelper != null) {
                        LiveRoomPresenter liveRoomPresenter = baseRoomHelper.getLiveRoomPresenter();
                        if (liveRoomPresenter != null) {
                            WidgetsHelper widgetsHelper = liveRoomPresenter.getWidgetsHelper();
                            if (widgetsHelper != null) {
                                widgetsHelper.loadingFinish();
                            }
                        }
                    }
                }
            }, 50);

        }

    }


    //主播的断流
    private void handlePlayStop(String streamId) {
        Log.w(TAG, "handlePlayStop: " + streamId);

        // Frees the widget for any stream; for the host stream it also marks the video as not
        // loaded, resets the background and shows loading again.
        releaseLiveView(streamId);


        // 视频直播：主播断流
        if (streamId.equals(getHostStreamId())) {

            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();

            if (baseRoomHelper != null) {

                LiveRoomPresenter liveRoomPresenter = baseRoomHelper.getLiveRoomPresenter();

                if (liveRoomPresenter != null) {

                    WidgetsHelper widgetsHelper = liveRoomPresenter.getWidgetsHelper();

                    if (widgetsHelper != null) {
                        widgetsHelper.loaded_video = false;
                        widgetsHelper.setRoomBackground();
                        widgetsHelper.showLoading();
                    }

                }

            }


        }


    }

    /**
     * True when a pool widget holds the ID. An empty ID also yields true, though startPlay filters
     * out empty IDs before it calls this.
     */
    private boolean isStreamExisted(String streamID) {

        if (!TextUtils.isEmpty(streamID)) {

            for (ViewLive viewLive : mListViewLive) {

                if (streamID.equals(viewLive.getStreamID())) {

                    return true;
                }

            }

            return false;

        }

        return true;

    }


    /**
     * 终止直播推流
     */
    public void stopPublish() {

        // 视频直播端、房间的开麦连麦 stopPublish
        handlePublishStop(1, mPublishStreamID);

        // The own widget is freed first through handlePublishStop(1, ...), then preview and
        // publishing stop and the preview view is detached; the SDK room stays joined.
        Log.e(TAG, ": stop publishing(" + mPublishStreamID + ")");

        mZegoLiveRoom.stopPreview();
        isPublishing = false;
        mZegoLiveRoom.stopPublishing();
        mZegoLiveRoom.setPreviewView(null);
    }

    /**
     * 终止所有推流即拉流
     */
    public void stopAllStream() {

        // A widget marked as publishing triggers a full stopPublish, while a play widget stops
        // only its own stream; every widget is freed either way.
        for (ViewLive viewLive : mListViewLive) {

            if (viewLive.isPublishView()) {

                stopPublish();

            } else if (viewLive.isPlayView()) {

                stopPlay(viewLive.getStreamID());

            }

            viewLive.setFree();

        }
    }


    /**
     * LogoutRoom
     */
    public void logoutRoom() {

        // Resets the mode flags to the not-joined, no-video state and cancels pending login
        // retries. Publishing and the publisher, player and room callbacks are then torn down
        // before the SDK room is left.
        mIsShowPublishingVideo = false;
        mCurrentPlayingVideoStreamID = null;


        mIsJoinPublish = false;
        mIsPublishingVideo = false;

        isRetryLogin = false;

        mHandler.removeCallbacksAndMessages(null);

        mZegoLiveRoom.stopPreview();
        isPublishing = false;
        mZegoLiveRoom.stopPublishing();
        mZegoLiveRoom.setPreviewView(null);
        mZegoLiveRoom.enableLoopback(false);
        mZegoLiveRoom.setZegoLivePublisherCallback(null);
        mZegoLiveRoom.setZegoLivePlayerCallback(null);
        mZegoLiveRoom.setZegoRoomCallback(null);
        mZegoLiveRoom.logoutRoom();

        RoomController.getInstance().setExistZegoRoom(false);

        Log.w(TAG, "logoutRoom");


    }


    /**
     * 释放列表
     */
    public void releaseViewLive() {

        // Stops and frees everything first, then empties the pool so that a later initViews builds
        // a new one.
        stopAllStream();

        mListViewLive.clear();
    }


    public void startPreview() {
        mZegoLiveRoom.startPreview();
    }

    public void stopPreview() {
        mZegoLiveRoom.stopPreview();
    }

    /**
     * 设置应用方向
     */
    private void setAppOrientation() {

        // Reads the display rotation (0 to 3, Surface.ROTATION_0 to ROTATION_270) and swaps encode
        // and capture width and height when they disagree with it. Example: 640x360 at rotation 0
        // becomes 360x640, while at rotation 1 it stays. Without an activity nothing changes.
        if (mActivity != null) {
            int currentOrientation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
            mZegoLiveRoom.setAppOrientation(currentOrientation);

            // 修改视频编码宽高
            ZegoAvConfig currentConfig = ZegoApiManager.getInstance().getZegoAvConfig();
            int currentWidth = currentConfig.getVideoEncodeResolutionWidth();
            int currentHeight = currentConfig.getVideoEncodeResolutionHeight();
            // 宽>高 && ( 当前方向水平 || 对称方向水平 )
            // 或
            // 宽<高 && ( 当前方向垂直 || 对称方向垂直 )
            if ((currentWidth > currentHeight && ((currentOrientation == 0 || currentOrientation == 2))) ||
                    (currentWidth < currentHeight && (currentOrientation == 1 || currentOrientation == 3))) {
                // 宽高交换
                currentConfig.setVideoEncodeResolution(currentHeight, currentWidth);
                currentConfig.setVideoCaptureResolution(currentHeight, currentWidth);
            }

            ZegoApiManager.getInstance().setZegoConfig(currentConfig);
        }
    }

    /**
     * 语音房、视频房主播和观众举手上麦接口
     */
    public void joinLive() {

        // Order: set orientation, prepare audio-only publishing, start sending; then move a
        // watched video into the small play window if this is the first join.
        setAppOrientation();

        publishStreamJoinLive();

        startPublishing();

        // Tested before mIsJoinPublish is set to true below, so only the first join rebinds the
        // watched stream to the small play window and activates its video.
        if (!mIsJoinPublish && !TextUtils.isEmpty(mCurrentPlayingVideoStreamID)) {

            String streamIdNew = mCurrentPlayingVideoStreamID;

            ViewLive viewLive = getVlSmallViewPlay();

            if (viewLive != null) {

                showSmallViewPlay();

                // 设置播放view
                viewLive.setStreamID(streamIdNew);
                viewLive.setPlayView(true);

                // 开始拉流
                updatePlayView(streamIdNew, viewLive.getTextureView());

                activateVideoPlayStream(streamIdNew, true);
            }

        }

        // From here on startPlay pulls other users' video deactivated, and switchVideoPlay only
        // toggles activation.
        mIsJoinPublish = true;

    }


    // 开麦连麦

    /**
     * 语音房、视频房 主播 开麦连麦
     */
    public void switchMicMod() {

        // Restarts publishing in camera mode only when the flag is nonzero: stop the current
        // stream, set orientation, prepare the camera preview, then publish.
        if (mPublishFlag != 0) {

            stopPublish();              // 先停止语音互动推流

            setAppOrientation();        // 设置视频推流方向(横竖屏切换)

            publishStreamJoinPublish(); // 视频直播端、房间的开麦连麦 publishStream

            startPublishing();          // 开始推流

        }

    }


    // 开麦断麦

    /**
     * 语音房、视频房主播 变直播
     */
    public void changToLive() {

        // Turns on the camera preview in the big view for the current publish ID without
        // restarting publishing; it needs both a publish ID and a big view.
        if (!TextUtils.isEmpty(mPublishStreamID)) {

            ViewLive viewLive = getVlBigView();

            if (viewLive != null) {

                showBigView();

                // 设置推流摄像头view
                viewLive.setStreamID(mPublishStreamID);
                viewLive.setPublishView(true);

                Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");

                int trafficControlProperties = 3;
                mZegoLiveRoom.enableTrafficControl(trafficControlProperties, true);

                this.enableCamera = true;

                mZegoLiveRoom.setFrontCam(true);

                mZegoLiveRoom.enableCamera(true);

                mZegoLiveRoom.setPreviewViewMode(1);

                mZegoLiveRoom.setPreviewView(viewLive.getTextureView());
                mZegoLiveRoom.startPreview();

            }

        }

    }

    // 开麦断麦

    /**
     * 语音房、视频房主播 取消变直播
     */
    public void cancelToLive() {

        Log.w(TAG, ": 释放 view 停止采集 (" + mPublishStreamID + ")");
        // Drops the big-view camera, then restores the earlier windows: the watched video and, if
        // own video was on, the camera preview in the small publish window, which is shown only if
        // the user last chose to show it.
        releaseLiveView(mPublishStreamID);

        this.enableCamera = false;

        mZegoLiveRoom.enableCamera(false);

        mZegoLiveRoom.stopPreview();

        mZegoLiveRoom.setPreviewView(null);

        if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID)) {
            showSmallViewPlay();
        }

        if (mIsPublishingVideo && !TextUtils.isEmpty(mPublishStreamID)) {

            ViewLive viewLive = getVlSmallViewPublish();

            if (viewLive != null) {

                // 设置推流摄像头view
                viewLive.setStreamID(mPublishStreamID);
                viewLive.setPublishView(true);

                Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");

                int trafficControlProperties = 3;
                mZegoLiveRoom.enableTrafficControl(trafficControlProperties, true);

                this.enableCamera = true;

                mZegoLiveRoom.setFrontCam(true);

                mZegoLiveRoom.enableCamera(true);

                mZegoLiveRoom.setPreviewViewMode(1);

                mZegoLiveRoom.setPreviewView(viewLive.getTextureView());

                mZegoLiveRoom.startPreview();

            }


            if (mIsShowPublishingVideo) {

                showSmallViewPublish();

            }

        }

    }


    /**
     * 语音房、视频房 主播 开麦模式
     */
    public void changeToVoice() {

        // 视频直播端、房间的开麦断麦 publishStream
        if (mPublishFlag == 0) {

            // With flag 0, publishing continues and only the camera goes off with the mic on;
            // otherwise it stops, sets orientation, prepares audio-only publishing and publishes
            // again.
            handlePublishStop(1, mPublishStreamID);

            this.enableCamera = false;

            mZegoLiveRoom.enableCamera(false);

            mZegoLiveRoom.enableMic(true);

            mZegoLiveRoom.stopPreview();

            mZegoLiveRoom.setPreviewView(null);

        } else {

            stopPublish();

            setAppOrientation();

            publishStreamToVoice();

            startPublishing();

        }

    }


    /**
     * 开麦断麦 推流
     */
    public void publishStreamToVoice() {

        // 视频直播端、房间的开麦断麦 publishStream
        setPublishStreamID();

        // Prepares audio-only publishing (camera off, mic on) without sending; startPublishing
        // must follow, as changeToVoice does.
        if (!TextUtils.isEmpty(mPublishStreamID)) {

            setPublishFlagJoinPublish(); // 设置推流数据

            Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");

            int trafficControlProperties = 3;
            mZegoLiveRoom.enableTrafficControl(trafficControlProperties, true);

            this.enableCamera = false;

            mZegoLiveRoom.enableCamera(false);

            mZegoLiveRoom.enableMic(true);

        }

    }


    /**
     * 上麦 推流
     */
    public void publishStreamJoinLive() {

        // 视频直播端、房间的开麦断麦 publishStream
        setPublishStreamID();

        // Same audio-only preparation as publishStreamToVoice; joinLive calls startPublishing
        // right after it.
        if (!TextUtils.isEmpty(mPublishStreamID)) {

            setPublishFlagJoinPublish(); // 设置推流数据

            Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");

            int trafficControlProperties = 3;
            mZegoLiveRoom.enableTrafficControl(trafficControlProperties, true);

            this.enableCamera = false;

            mZegoLiveRoom.enableCamera(false);

            mZegoLiveRoom.enableMic(true);

        }

    }


    /**
     * 获取采集音量
     *
     * @return 采集音量
     */
    public float getCaptureSoundLevel() {

        return mZegoLiveRoom.getCaptureSoundLevel();
    }


    /**
     * 获取指定流的音量
     *
     * @param streamID
     * @return 流音量
     */
    public float getSoundLevelOfStream(String streamID) {

        return mZegoLiveRoom.getSoundLevelOfStream(streamID);
    }


    /**
     * 开关扬声器
     */
    public void toggleSpeaker(boolean toggle) {

        mZegoLiveRoom.enableSpeaker(toggle);

    }


    public void toggleMic(boolean toggle) {

        mZegoLiveRoom.enableMic(toggle);

    }

    /**
     * 服务器端 关闭视频 观众占小窗还原为观看视频直播
     */
    public void beEndedVideo() {

        // Server-side end of video: when the stream being watched is the host's, it is forgotten
        // and, if own video is on, the own window is marked to show. No widget changes here.
        String streamID = getHostStreamId();

        if (TextUtils.equals(mCurrentPlayingVideoStreamID, streamID)) {

            mCurrentPlayingVideoStreamID = null;

            if (mIsPublishingVideo) {

                mIsShowPublishingVideo = true;

            }

        }

    }

    /**
     * 语音房、视频房 主播
     * 小窗的视频 变直播
     */
    public void changeToLiveAudience() {

        // Restarts the host stream in the big view with audio and video (stop, then play), then
        // restores the small windows the way updateView would; the saved show flag is written back
        // at the end because switchVideoPlay may reset it.
        boolean isShowPublishingVideo = mIsShowPublishingVideo;

        {
            // 视频直播：拉流
            String streamID = getHostStreamId();

            if (!TextUtils.isEmpty(streamID)) {

                Log.w(TAG, ": start play host stream(" + streamID + ")");

                releaseLiveView(streamID);

                mZegoLiveRoom.stopPlayingStream(streamID);   // 开始拉流前，停止拉流

                ViewLive viewLive = getVlBigView();

                if (viewLive != null) {

                    // 设置播放view
                    viewLive.setVisibility(View.VISIBLE);
                    viewLive.setStreamID(streamID);
                    viewLive.setPlayView(true);

                    // 开始拉流
                    mZegoLiveRoom.startPlayingStream(streamID, viewLive.getTextureView());

                    mZegoLiveRoom.activateAudioPlayStream(streamID, true);
                    activateVideoPlayStream(streamID, true);
                    mZegoLiveRoom.setViewMode(1, streamID);

                    // 播放成功，隐藏loading界面等
                    handlePlaySucc(streamID);

                }

            }
        }


        // The host video no longer counts as the small-window video, since it now fills the big
        // view.
        if (TextUtils.equals(mCurrentPlayingVideoStreamID, getHostStreamId())) {

            mCurrentPlayingVideoStreamID = null;

            if (mIsPublishingVideo) {
                isShowPublishingVideo = true;
            }

        }

        // 恢复开麦前状态
        if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID)) {

            switchVideoPlay(mCurrentPlayingVideoStreamID, true);

        }

        if (isShowPublishingVideo && mIsPublishingVideo) {

            ViewLive viewLive = getVlSmallViewPublish();

            if (viewLive != null) {

                showSmallViewPublish();

                // 设置推流摄像头view
                viewLive.setStreamID(mPublishStreamID);
                viewLive.setPublishView(true);

                // 开始播放摄像头
                mZegoLiveRoom.setPreviewView(viewLive.getTextureView());

            }

        }

        this.mIsShowPublishingVideo = isShowPublishingVideo;

    }

    public void changeToVoiceAudience() {


    }

    /**
     * 语音房、视频房 主播 停止视频由开麦状态到直播状态
     */
    public void voiceToLiveConfirm() {

        // Anchor only: shows the watched video again and clears the own-video flags; the camera
        // itself is not touched here.
        if ("anchor".equals(roomRole)) {      // 主播

            // 恢复开麦前状态
            if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID)) {
                switchVideoPlay(mCurrentPlayingVideoStreamID, true);
            }

            mIsPublishingVideo = false;
            mIsShowPublishingVideo = false;

        }

    }


    /**
     * 当前摄像头朝向：1 前置，0 后置
     */
    private int mCameraFacing = 1;

    /**
     * 切换前后摄像头
     */
    public void switchCamera() {

        // With the beauty camera path enabled the controller switches and mCameraFacing is left as
        // it is; otherwise 1 becomes 0 (back camera) and 0 becomes 1 (front camera).
        if (wtEnabled) {

            WTCameraController.getInstance().switchCamera();

        } else {

            switch (mCameraFacing) {
                case 0:
                    mZegoLiveRoom.setFrontCam(true);
                    mCameraFacing = 1;
                    break;
                case 1:
                    mZegoLiveRoom.setFrontCam(false);
                    mCameraFacing = 0;
                    break;
            }

        }

    }


    /**
     * Whether the camera was last turned on through this class; pauseCamera acts only when it is
     * true.
     */
    private boolean enableCamera = false;

    /**
     * Turning the camera on also selects the front camera first; turning it off leaves the facing
     * alone.
     */
    public void enableCamera(boolean enable) {

        if (enable) {
            mZegoLiveRoom.setFrontCam(true);
        }

        enableCamera = enable;

        mZegoLiveRoom.enableCamera(enable);
    }

    /**
     * Set only by pauseCamera, so resumeCamera reopens only a camera that this class paused.
     */
    private boolean cameraPause = false;

    /**
     * 启动video
     */
    public void resumeCamera() {

        // Reattaches the preview to the widget bound to the host stream ID when there is one, then
        // turns camera and preview back on.
        if (enableCamera && cameraPause) {

            ViewLive viewLive = getViewLiveByStreamID(getHostStreamId());

            if (viewLive != null) {
                mZegoLiveRoom.setPreviewView(viewLive.getTextureView());
            }

            mZegoLiveRoom.enableCamera(true);
            startPreview();
            cameraPause = false;
        }
    }


    /**
     * 关闭video
     */
    public void pauseCamera() {

        // Stops preview and camera but leaves enableCamera true, so resumeCamera knows to restore
        // it.
        if (enableCamera) {

            cameraPause = true;
            stopPreview();
            mZegoLiveRoom.enableCamera(false);
        }

    }


    public void setPlayVolume(int volume, String streamID) {

        // An empty ID is ignored; the volume goes to the SDK unchanged.
        if (!TextUtils.isEmpty(streamID)) {
            mZegoLiveRoom.setPlayVolume(volume, streamID);
        }
    }


    public void showToast(String tips) {

    }


    /**
     * First pool widget marked as publishing, or null.
     */
    private ViewLive getPublishViewLive() {

        ViewLive viewLive = null;

        for (ViewLive vl : mListViewLive) {

            if (vl.isPublishView()) {
                viewLive = vl;
                break;
            }

        }

        return viewLive;

    }


    /**
     * Reattaches the SDK preview to the publishing widget; does nothing when no widget is marked.
     */
    public void onResume() {

        ViewLive viewLive = getPublishViewLive();

        if (viewLive != null) {

            // 设置预览view
            mZegoLiveRoom.setPreviewView(viewLive.getTextureView());

        }

    }


    /**
     * 开启自己的视频
     */
    public void startVideo() {

        // Needs a publish ID from an earlier publish* call. It shows the small publish window with
        // a front-camera preview and marks own video as on and shown, without restarting
        // publishing.
        if (TextUtils.isEmpty(mPublishStreamID)) {

            Log.w(TAG, "startVideo: 推流流id : mPublishStreamID = " + mPublishStreamID);

            return;
        }

        ViewLive viewLive = getVlSmallViewPublish();


        if (viewLive != null) {

            showSmallViewPublish();

            // 设置推流摄像头view
            viewLive.setStreamID(mPublishStreamID);
            viewLive.setPublishView(true);

            Log.w(TAG, "startVideo: prepare publishing(" + mPublishStreamID + ")");

            int trafficControlProperties = 3;
            mZegoLiveRoom.enableTrafficControl(trafficControlProperties, true);

            this.enableCamera = true;

            mZegoLiveRoom.setFrontCam(true);

            mZegoLiveRoom.enableCamera(true);

            // 开始播放摄像头
            mZegoLiveRoom.setPreviewView(viewLive.getTextureView());
            mZegoLiveRoom.setPreviewViewMode(1);

            mZegoLiveRoom.startPreview();

            mIsPublishingVideo = true;

            mIsShowPublishingVideo = true;

        }

    }


    /**
     * 关闭自己的视频
     */
    public void endVideo() {
        // 视频直播：开麦上麦视频后，再下播
        // 视频直播：开麦视频后，退出观众位置

        Log.w(TAG, "endVideo: 释放 view 停止采集 (" + mPublishStreamID + ")");
        // 停止推流
        releaseLiveView(mPublishStreamID);

        // After the widget is freed: camera off, preview stopped and detached, both own-video
        // flags cleared, then switchVideoPlay so that a watched video takes back the small play
        // window.
        mZegoLiveRoom.enableCamera(false);

        this.enableCamera = false;

        mZegoLiveRoom.stopPreview();

        mZegoLiveRoom.setPreviewView(null);

        mIsPublishingVideo = false;
        mIsShowPublishingVideo = false;


        if (!TextUtils.isEmpty(mCurrentPlayingVideoStreamID)) {

            switchVideoPlay(mCurrentPlayingVideoStreamID, true);
        }

    }

    /**
     * 显示推流小窗
     */
    public void showBackViewLive() {

        showSmallViewPublish();

    }


    /**
     * 更新拉流的播放view
     *
     * @param streamID
     * @param view
     */
    public void updatePlayView(String streamID, Object view) {

        // A null view detaches the stream's output, as switchVideoPlay does for the previous
        // stream; every bind uses view mode 1.
        mZegoLiveRoom.updatePlayView(streamID, view);
        mZegoLiveRoom.setViewMode(1, streamID);

    }


    // 开关指定流的视频拉取
    public void activateVideoPlayStream(String streamIdNew, boolean mActive) {

        // An empty ID is skipped.
        if (!TextUtils.isEmpty(streamIdNew)) {

            mZegoLiveRoom.activateVideoPlayStream(streamIdNew, mActive);

        }
    }

    /**
     * @param streamIdNew
     * @param mActive
     */
    public void switchVideoPlay(String streamIdNew, boolean mActive) {

        // Two strategies depending on mIsJoinPublish. After joining, streams are already pulled
        // with video, so switching moves the view binding and toggles video activation. Before
        // joining, streams run audio-only, so the old one is stopped and the new one restarted
        // with the small view, or restarted audio-only when deactivating.
        Log.w(TAG, "switchVideoPlay: streamIdNew = " + streamIdNew);

        if (TextUtils.isEmpty(streamIdNew)) {
            return;
        }

        if (mIsJoinPublish) {       // 视频直播：主播处于开麦状态


            if (mActive) {           // 主播开麦后观看视频

                // The previous video is unbound and deactivated first, so only one user video is
                // active at a time.
                String streamIdOld = mCurrentPlayingVideoStreamID;

                if (!TextUtils.isEmpty(streamIdOld)) {

                    updatePlayView(streamIdOld, null);

                    releaseLiveView(streamIdOld);

                    activateVideoPlayStream(streamIdOld, false);

                }

                ViewLive viewLive = getVlSmallViewPlay();

                if (viewLive != null) {

                    showSmallViewPlay();

                    // 设置播放view
                    viewLive.setStreamID(streamIdNew);
                    viewLive.setPlayView(true);

                    // 开始拉流
                    activateVideoPlayStream(streamIdNew, true);
                    updatePlayView(streamIdNew, viewLive.getTextureView());

                    mCurrentPlayingVideoStreamID = streamIdNew;
                    // Showing a user video clears the own-window flag; updateView and
                    // changeToLiveAudience write their saved value back afterwards.
                    mIsShowPublishingVideo = false;

                }

            } else {                 // 主播下麦后取消观看视频

                // Deactivating: the own camera window comes back first if own video is on, then
                // this stream's video is detached and deactivated.
                if (mIsPublishingVideo) {
                    startVideo();
                }

                updatePlayView(streamIdNew, null);

                // 停止拉流
                activateVideoPlayStream(streamIdNew, false);

                releaseLiveView(streamIdNew);

                mCurrentPlayingVideoStreamID = null;

            }

        } else {                    // 视频直播：主播处于直播状态


            if (mActive) {           // 主播停止直播后观看视频

                String streamIdOld = mCurrentPlayingVideoStreamID;

                if (!TextUtils.isEmpty(streamIdOld)) {

                    updatePlayView(streamIdOld, null);

                    releaseLiveView(streamIdOld);

                    mZegoLiveRoom.stopPlayingStream(streamIdOld);   // 开始拉流前，停止拉流

                }

                // The new stream is stopped before it starts again because it was running
                // audio-only and has to be restarted with a view.
                mZegoLiveRoom.stopPlayingStream(streamIdNew);   // 开始拉流前，停止拉流

                ViewLive viewLive = getVlSmallViewPlay();

                if (viewLive != null) {

                    showSmallViewPlay();

                    // 设置播放view
                    viewLive.setStreamID(streamIdNew);
                    viewLive.setPlayView(true);

                    // 开始拉流
                    mZegoLiveRoom.startPlayingStream(streamIdNew, viewLive.getTextureView());

                    mZegoLiveRoom.activateAudioPlayStream(streamIdNew, true);
                    activateVideoPlayStream(streamIdNew, true);
                    mZegoLiveRoom.setViewMode(1, streamIdNew);

                    mCurrentPlayingVideoStreamID = streamIdNew;

                }

            } else {                 // 主播开始直播后取消观看视频

                // Back to audio-only: the widget is freed and the stream restarted with
                // ONLY_AUDIO, so the user stays audible.
                releaseLiveView(streamIdNew);

                mZegoLiveRoom.stopPlayingStream(streamIdNew);   // 开始拉流前，停止拉流

                // 仅拉音频流
                mZegoLiveRoom.startPlayingStream(streamIdNew, null, ONLY_AUDIO);

                mCurrentPlayingVideoStreamID = null;

            }

        }

    }


    private void showZegoStreamInfo(String state, ZegoStreamInfo[] zegoStreamInfos) {

    }


}
