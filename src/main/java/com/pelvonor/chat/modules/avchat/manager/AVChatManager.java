/*
 * Runs one chat session on the shared ZegoLiveRoom. doBusiness installs the room, publisher and
 * player callbacks and then logs into a room whose id is derived from the host id. On login
 * success the host starts publishing, and both sides play any streams already in the room. Each
 * published or played stream is bound to one of up to two ViewLive slots in mListViewLive, which
 * initViews fills beforehand; a slot is found by stream id and marked free again when its stream
 * stops. Session data comes from the AVChatHelper held by AVChatController, and stopAllStream,
 * logoutRoom and release undo this setup.
 */
package com.pelvonor.chat.modules.avchat.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.brivivo.demo.wutasdk.camera.WTCameraController;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment3;
import com.pelvonor.chat.modules.room.widgets.ViewLive;
import com.pelvonor.common.log.Log;
import com.zego.livedemo5.ZegoApiManager;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoStreamQuality;

import java.util.HashMap;
import java.util.LinkedList;

public class AVChatManager {

    public static final String TAG = AVChatManager.class.getSimpleName();

    private Activity activity;
    /**
     * Id this device publishes under. It must be set with setStreamId before startPublish,
     * otherwise publishStream does nothing.
     */
    private String streamId;

    /**
     * Slots in the order initViews added them, big view first. The size == 2 checks and
     * toExchangeView(get(0), get(1)) assume both views were supplied.
     */
    private LinkedList<ViewLive> mListViewLive = new LinkedList<>();
    private ViewLive vlBigView;
    private ViewLive vlView;

    /**
     * Snapshot of streamId taken when publishing begins; stopPublish uses it to find and free the
     * publish slot.
     */
    private String mPublishStreamID = null;

    private ZegoLiveRoom mZegoLiveRoom;

    /**
     * Read once when the object is built, and decides which path switchCamera takes.
     */
    private boolean wtEnabled = MyApplication.wtEnabled;

    /**
     * Set to true only on the non-host side once a remote stream plays, and reset to false on
     * every login completion.
     */
    private boolean playSucc = false;
    private boolean onMic = false;
    /**
     * 1 means front camera and 0 means back. It starts at 1, matching the front camera
     * publishStream selects for video.
     */
    private int mCameraFacing = 1;
    /**
     * Tracked only by changeSpeaker; enableSpeaker does not update it.
     */
    private boolean onBuiltInSpeaker = false;

    public AVChatManager() {
        initVariables();
    }

    private void initVariables() {
        mZegoLiveRoom = ZegoApiManager.getInstance().getZegoLiveRoom();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    private boolean isHost() {
        return AVChatController.getInstance().getAvChatHelper().isHost();
    }

    private String getHostId() {
        return AVChatController.getInstance().getAvChatHelper().getHostId();
    }

    private String getIdentifier() {
        return AVChatController.getInstance().getAvChatHelper().getIdentifier();
    }

    private boolean isVideo() {
        return AVChatController.getInstance().getAvChatHelper().isVideo();
    }

    public boolean isPlaySucc() {
        return playSucc;
    }

    /**
     * 初始化ViewLive
     */
    public void initViews(Activity activity, ViewLive vlBigView, ViewLive vlView) {
        setActivity(activity);
        // Clearing first lets initViews be called again without keeping stale slots or growing
        // past two.
        mListViewLive.clear();
        this.vlBigView = vlBigView;
        if (this.vlBigView != null) {
            this.vlBigView.setZegoLiveRoom(mZegoLiveRoom);
            mListViewLive.add(this.vlBigView);
        }
        this.vlView = vlView;
        if (this.vlView != null) {
            this.vlView.setZegoLiveRoom(mZegoLiveRoom);
            mListViewLive.add(this.vlView);
        }
        // The handler swaps only when the tapped view is currently the small one and both slots
        // exist, so tapping the big view does nothing.
        for (ViewLive viewLive : mListViewLive) {
            viewLive.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    if (mListViewLive != null && mListViewLive.size() == 2 && !viewLive.isBigView()) {
                        toExchangeView(mListViewLive.get(0), mListViewLive.get(1));
                    }
                }
            });
        }
    }

    /**
     * 获取一个空闲的ViewLive
     */
    private ViewLive getFreeViewLive() {
        // Returns the first free slot in list order and makes it visible as a side effect. It
        // returns null when every slot is taken, and callers then skip the stream.
        ViewLive vlFreeView = null;

        int size = mListViewLive.size();

        for (int i = 0; i < size; i++) {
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
     * 获取大视图以外的空闲ViewLive
     */
    private ViewLive getOtherFreeViewLive() {
        // Same as getFreeViewLive but never picks vlBigView. It returns null whenever vlBigView
        // was not set, even if vlView is free.
        ViewLive vlFreeView = null;

        int size = mListViewLive.size();
        for (int i = 0; i < size; i++) {
            ViewLive viewLive = mListViewLive.get(i);
            if (vlBigView != null && viewLive.isFree() && viewLive != vlBigView) {
                vlFreeView = viewLive;
                vlFreeView.setVisibility(View.VISIBLE);
                break;
            }
        }

        return vlFreeView;
    }

    /**
     * 推流/播放流
     */
    public void doBusiness() {
        doBusiness(null);
    }

    /**
     * Callbacks are installed before login so that the login result and the stream events after it
     * reach this manager. completionCallback may be null.
     */
    public void doBusiness(IZegoLoginCompletionCallback completionCallback) {
        setZegoRoomCallback();//设置房间回调
        setZegoLivePublisherCallback();//设置推流回调
        setZegoLivePlayerCallback();//设置拉流回调

        // 登录房间
        loginRoom(completionCallback);
    }

    /**
     * 登录直播房间
     */
    private void loginRoom(final IZegoLoginCompletionCallback completionCallback) {
        int role;

        // 1: 主播, 2: 观众
        if (isHost()) {
            role = 1;
        } else {
            role = 2;
        }
        // Integer.valueOf throws if the host id is null or not numeric. The room id is host id
        // plus 2000000000, so host 123 gives room "2000000123"; host ids above 147483647 overflow
        // int and wrap to a negative room id.
        int hostId = Integer.valueOf(getHostId());
        int roomId = hostId + (int) (2 * Math.pow(10, 9));
        Log.w(TAG, "loginRoom: " + roomId);
        boolean loginRoom = mZegoLiveRoom.loginRoom(String.valueOf(roomId), role, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {
                // playSucc is reset whether login succeeded or failed, before the caller's
                // callback runs.
                playSucc = false;
                Log.w(TAG, "onLoginCompletion: errorCode: " + errorCode);

                // The caller's callback runs before the host or audience handling below, so it
                // sees the stream list before any publishing or playing starts.
                if (completionCallback != null)
                    completionCallback.onLoginCompletion(errorCode, zegoStreamInfos);

                if (errorCode == 0) {
                    // 登录房间成功
                    if (isHost()) {
                        handleAnchorLoginRoomSuccess(zegoStreamInfos);
                    } else {
                        handleAudienceLoginRoomSuccess(zegoStreamInfos);
                    }
                } else {
                    if (isHost()) {
                        Log.w(TAG, ": onLoginRoom fail(" + getHostId() + ") errorCode:" + errorCode);
                    } else {
                        Log.w(TAG, ": onLoginRoom fail(" + getHostId() + ") errorCode:" + errorCode);
                    }
                }
            }
        });

        // Only when the SDK refuses the login call at once and Zego user info was never set up is
        // that setup triggered. The login itself is not retried here.
        if (!loginRoom && !UserHelper.getInstance().isZegoInitUserInfoSuccess()) {
            UserHelper.getInstance().initZegoUserInfo();
        }

        Log.w(TAG, "loginRoom: " + loginRoom);
    }

    /**
     * 设置推流回调
     */
    private void setZegoLivePublisherCallback() {
        mZegoLiveRoom.setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {
            @Override
            public void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo) {
                // State 0 means publishing started, and only then does the host hide the activity
                // background. Any other state frees the slot bound to that stream id.
                if (stateCode == 0) {
                    Log.w(TAG, "onPublishSucc: (" + streamID + ") --stateCode:" + stateCode);
                    if (isHost()) {
                        if (getActivity() != null && getActivity() instanceof AVChatActivity) {
                            ((AVChatActivity) getActivity()).avBgVisibility(View.GONE);
                        }
                    }
                } else {
                    Log.w(TAG, "onPublishStop: (" + streamID + ") --stateCode:" + stateCode);
                    releaseLiveView(streamID);
                }
            }

            @Override
            public void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {

            }

            @Override
            public void onPublishQualityUpdate(String streamID, ZegoStreamQuality zegoStreamQuality) {

            }

            @Override
            public AuxData onAuxCallback(int dataLen) {
                return null;
            }

            @Override
            public void onCaptureVideoSizeChangedTo(int width, int height) {

            }

            @Override
            public void onMixStreamConfigUpdate(int errorCode, String streamID, HashMap<String, Object> streamInfo) {

            }
        });
    }

    /**
     * 设置播放回调
     */
    private void setZegoLivePlayerCallback() {
        mZegoLiveRoom.setZegoLivePlayerCallback(new IZegoLivePlayerCallback() {
            @Override
            public void onPlayStateUpdate(int stateCode, String streamID) {
                Log.w(TAG, ": onPlayStateUpdate(" + streamID + ") --stateCode:" + stateCode);
                // On failure the slot is freed and startPlay runs again with the same id. Because
                // no slot holds that id any more, the stream is rebound to a free slot, and this
                // repeats for each failure the SDK reports.
                if (stateCode == 0) {
                    handlePlaySucc(streamID);
                } else {
                    showToast("onPlayStateUpdate : " + stateCode);
                    releaseLiveView(streamID);
                    startPlay(streamID);
                }
            }

            @Override
            public void onPlayQualityUpdate(String streamID, ZegoStreamQuality zegoStreamQuality) {

            }

            @Override
            public void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {

            }

            @Override
            public void onRecvEndJoinLiveCommand(String fromUserId, String fromUserName, String roomId) {

            }

            @Override
            public void onVideoSizeChangedTo(String streamID, int width, int height) {
                handleVideoSizeChanged(streamID, width, height);
            }
        });
    }

    /**
     * 处理播放成功
     */
    private void handlePlaySucc(String streamID) {
        // On the host side, if the remote stream landed in the small view, the two views are
        // swapped so it is shown big. On the other side, the background is hidden only when isMan
        // is false or the chat status is eAVChatEstablish.
        if (isHost()) {
            ViewLive viewLive = getViewLiveByStreamID(streamID);
            if (viewLive != null && mListViewLive != null && mListViewLive.size() == 2 && !viewLive.isBigView()) {
                toExchangeView(mListViewLive.get(0), mListViewLive.get(1));
            }
        } else {
            playSucc = true;
            if (!AVChatController.getInstance().getAvChatHelper().isMan() || AVChatController.getInstance().mAvChatStatus == AVChatController.AVChatStatus.eAVChatEstablish) {
                if (getActivity() != null && getActivity() instanceof AVChatActivity) {
                    ((AVChatActivity) getActivity()).avBgVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 释放LiveView
     */
    private void releaseLiveView(String streamID) {
        // Frees only the first slot whose stream id matches; an empty id does nothing. The SDK
        // stream itself is not stopped here.
        if (!TextUtils.isEmpty(streamID)) {
            int size = mListViewLive.size();
            for (int i = 0; i < size; i++) {
                ViewLive currentViewLive = mListViewLive.get(i);
                if (streamID.equals(currentViewLive.getStreamID())) {
                    mListViewLive.get(i).setFree();
                    break;
                }
            }
        }
    }

    /**
     * 处理视频尺寸变化
     */
    private void handleVideoSizeChanged(String streamID, int width, int height) {
        // Only landscape frames are handled: a portrait view gets mode 0 and any other view gets
        // mode 1. For example, a 1280x720 frame in a 360x640 view gets mode 0. Portrait frames
        // keep the mode 1 that startPlay set.
        if (width > height) {
            ViewLive viewLivePlay = getViewLiveByStreamID(streamID);
            if (viewLivePlay != null) {
                if (viewLivePlay.getWidth() < viewLivePlay.getHeight()) {
                    mZegoLiveRoom.setViewMode(0, streamID);
                } else {
                    mZegoLiveRoom.setViewMode(1, streamID);
                }
            }
        }
    }

    /**
     * 根据StreamID获取ViewLive
     */
    private ViewLive getViewLiveByStreamID(String streamID) {
        // Returns null for an empty id or when no slot holds the id.
        if (!TextUtils.isEmpty(streamID)) {
            ViewLive currentViewLive = null;
            for (ViewLive vl : mListViewLive) {
                if (streamID.equals(vl.getStreamID())) {
                    currentViewLive = vl;
                    break;
                }
            }
            return currentViewLive;
        } else
            return null;
    }

    /**
     * 设置房间回调
     */
    private void setZegoRoomCallback() {
        mZegoLiveRoom.setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onKickOut(int reason, String roomID) {

            }

            @Override
            public void onDisconnect(int errorCode, String roomID) {
                Log.w(TAG, ": onDisconnected, roomID:" + roomID + ", errorCode:" + errorCode);
            }

            @Override
            public void onReconnect(int i, String s) {

            }

            @Override
            public void onTempBroken(int i, String s) {

            }

            @Override
            public void onStreamUpdated(int type, ZegoStreamInfo[] listStream, String roomID) {
                // Type 2001 goes to handleStreamAdded and 2002 to handleStreamDeleted. Other
                // types, and null or empty lists, are ignored.
                if (listStream != null && listStream.length > 0) {
                    switch (type) {
                        case 2001:
                            handleStreamAdded(listStream, roomID);
                            break;
                        case 2002:
                            handleStreamDeleted(listStream, roomID);
                            break;
                    }
                }
            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String s) {

            }

            @Override
            public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {

            }
        });
    }

    /**
     * 处理流添加
     */
    private void handleStreamAdded(ZegoStreamInfo[] listStream, String roomID) {
        if (listStream != null && listStream.length > 0) {
            for (ZegoStreamInfo aListStream : listStream) {
                Log.w(TAG, aListStream.userName + ": added stream(" + aListStream.streamID + ")");
                startPlay(aListStream.streamID);
            }
        }
    }

    /**
     * 开始播放
     */
    private void startPlay(String streamID) {
        // An empty id, or one already bound to a slot, is skipped, so a repeated add event does
        // not play a stream twice. When no slot is free, the stream is dropped without being
        // played.
        if (!TextUtils.isEmpty(streamID) && !isStreamExisted(streamID)) {
            Log.w(TAG, ": start play stream(" + streamID + ")");
            ViewLive freeViewLive = getFreeViewLive();
            if (freeViewLive != null) {
                // The stream id is stored on the slot before playing starts, so the player
                // callbacks can find this slot by id.
                freeViewLive.setStreamID(streamID);
                freeViewLive.setPlayView(true);
                mZegoLiveRoom.startPlayingStream(streamID, freeViewLive.getTextureView());//开始播放
                mZegoLiveRoom.activateAudioPlayStream(streamID, true);//激活音频流
                mZegoLiveRoom.activateVideoPlayStream(streamID, true);//激活视频流
                mZegoLiveRoom.setViewMode(1, streamID); //显示模式
            }
        }
    }

    /**
     * 处理流删除
     */
    private void handleStreamDeleted(ZegoStreamInfo[] listStream, String roomID) {
        if (listStream != null && listStream.length > 0) {
            for (ZegoStreamInfo aListStream : listStream) {
                Log.w(TAG, aListStream.userName + ": deleted stream(" + aListStream.streamID + ")");
                stopPlay(aListStream.streamID);
            }
        }
    }

    /**
     * 停止播放
     */
    private void stopPlay(String streamID) {
        // The slot is freed before the SDK stop call. An empty id does neither.
        if (!TextUtils.isEmpty(streamID)) {
            releaseLiveView(streamID);
            Log.w(TAG, ": stop play stream(" + streamID + ")");
            mZegoLiveRoom.stopPlayingStream(streamID);//停止播放
        }
    }

    /**
     * 处理主播登录房间成功
     */
    private void handleAnchorLoginRoomSuccess(ZegoStreamInfo[] zegoStreamInfos) {
        // The host publishes first so its preview takes the first free slot (the big view when
        // both are free), and existing streams then fill what remains.
        startPublish();
        // 接下来，开始拉取直播列表中所含的直播流，每一路流使用一个空闲的直播 view 进行显示
        if (zegoStreamInfos != null) {
            Log.w(TAG, ": onLoginRoom success(" + getHostId() + "), streamCounts:" + zegoStreamInfos.length);
            if (zegoStreamInfos.length > 0) {
                for (ZegoStreamInfo zegoStreamInfo : zegoStreamInfos) {
                    String streamId = zegoStreamInfo.streamID;
                    startPlay(streamId);
                }
            }
        }
    }

    /**
     * 处理观众登录房间成功
     */
    private void handleAudienceLoginRoomSuccess(ZegoStreamInfo[] zegoStreamInfos) {
        // Unlike the host path, this path only plays existing streams and starts no publishing.
        if (zegoStreamInfos != null) {
            Log.w(TAG, ": onLoginRoom success(" + getHostId() + "), streamCounts:" + zegoStreamInfos.length);

            if (zegoStreamInfos.length > 0) {
                for (ZegoStreamInfo zegoStreamInfo : zegoStreamInfos) {
                    String streamId = zegoStreamInfo.streamID;
                    startPlay(streamId);
                }
            }
        }
    }

    /**
     * 开始推流
     */
    public void startPublish() {
        // On Android M and later, publishing happens only when both camera and microphone
        // permissions are granted. Otherwise they are requested with code 101 and this call
        // returns without publishing; without an activity no request is made. Below M it publishes
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(MyApplication.applicationContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                publishStream();
            } else {
                if (activity != null)
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 101);
            }
        } else {
            publishStream();
        }
    }

    /**
     * 开始推流
     */
    private void publishStream() {
        mPublishStreamID = getStreamId();
        // With an empty stream id the whole method is a no-op.
        if (!TextUtils.isEmpty(mPublishStreamID)) {
            Log.w(TAG, ": prepare publishing(" + mPublishStreamID + ")");
            {
                //流量控制属性
                int property = 3;
                mZegoLiveRoom.enableTrafficControl(property, true);
            }
            final boolean isVideo = isVideo();

            // The front camera is selected only for video; audio chats get enableCamera(false).
            if (isVideo) {
                mZegoLiveRoom.setFrontCam(true);//启用/停用前置摄像头
            }

            //启动关闭摄像头
            mZegoLiveRoom.enableCamera(isVideo);

            // The mic starts on only when created_from equals "dating", ignoring case. Otherwise
            // publishing begins muted and onMic is false.
            enableMic("dating".equalsIgnoreCase(AVChatController.getInstance().getAvChatHelper().getCreated_from()));  // 是否启用麦克风，设置 true 即代表启用，设置 false 代表关闭。

            mZegoLiveRoom.setPreviewViewMode(1);

            if (isVideo) {
                // The host takes the first free slot, normally the big view, and the other side
                // takes the small view. If no slot is free the method returns before
                // startPublishing, so video is not published at all; audio chats skip this block
                // and always publish.
                ViewLive freeViewLive;
                if (isHost())
                    freeViewLive = getFreeViewLive();
                else
                    freeViewLive = getOtherFreeViewLive();
                if (freeViewLive == null)
                    return;
                freeViewLive.setStreamID(mPublishStreamID);
                freeViewLive.setPublishView(true);

                mZegoLiveRoom.setPreviewView(freeViewLive.getTextureView());//设置摄像头预览视图
                mZegoLiveRoom.startPreview();//启用预览
            }
            //回声消除（AEC）
            mZegoLiveRoom.enableAEC(true);
            BeautyDialogFragment3.applyLevels(MyApplication.applicationContext);

            // The second argument is the host id on the host side and the identifier otherwise.
            mZegoLiveRoom.startPublishing(mPublishStreamID, isHost() ? getHostId() : getIdentifier(), 0);
        }
    }

    /**
     * 是否流存在
     */
    private boolean isStreamExisted(String streamID) {
        // An empty id reports true, so startPlay treats it as already present and skips it.
        if (!TextUtils.isEmpty(streamID)) {
            boolean isStreamExisted = false;
            for (ViewLive viewLive : mListViewLive) {
                if (streamID.equals(viewLive.getStreamID())) {
                    isStreamExisted = true;
                    break;
                }
            }
            return isStreamExisted;
        } else
            return true;
    }

    /**
     * 停止所有推流/拉流
     */
    public void stopAllStream() {
        // Each publish slot stops publishing, each play slot stops its stream, and every slot is
        // then freed. Only slot state changes, not list membership, so the loop is not disturbed.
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
     * 停止推流
     */
    private void stopPublish() {
        // Frees the slot holding mPublishStreamID, stops preview and publishing, then detaches the
        // preview view.
        Log.w(TAG, ": stop publishing(" + mPublishStreamID + ")");
        releaseLiveView(mPublishStreamID);
        mZegoLiveRoom.stopPreview();//停止预览
        mZegoLiveRoom.stopPublishing();//停止推流
        mZegoLiveRoom.setPreviewView(null);//设置预览视图
    }

    /**
     * 登出房间
     */
    public void logoutRoom() {
        // The three callbacks are cleared before logoutRoom so no later SDK event reaches this
        // manager. Played streams and slots are not touched here.
        mZegoLiveRoom.stopPreview();  // 停止预览
        mZegoLiveRoom.stopPublishing();  // 停止推流
        mZegoLiveRoom.setPreviewView(null);  // 设置预览视图，传 null 释放
        mZegoLiveRoom.enableLoopback(false);  // 启用/停用耳返
        mZegoLiveRoom.setZegoLivePublisherCallback(null);
        mZegoLiveRoom.setZegoLivePlayerCallback(null);
        mZegoLiveRoom.setZegoRoomCallback(null);
        mZegoLiveRoom.logoutRoom();  // 登出房间
        Log.w(TAG, "logoutRoom");
    }

    /**
     * Drops the views and the activity but keeps mZegoLiveRoom, so initViews and doBusiness can
     * run on this object again.
     */
    public void release() {
        mListViewLive.clear();
        vlBigView = null;
        vlView = null;
        activity = null;
    }

    /**
     * 交换小视图view
     */
    public void toExchangeView(ViewLive viewLive1, ViewLive viewLive2) {
        // Which view becomes big depends only on viewLive1's current flag, and a null argument
        // makes this a no-op. mListViewLive and vlBigView are not reordered, so
        // getOtherFreeViewLive still excludes the original big view after a swap.
        if (viewLive1 != null && viewLive2 != null) {
            if (viewLive1.isBigView()) {
                viewLive1.setBigView(false);
                viewLive2.setBigView(true);
            } else {
                viewLive1.setBigView(true);
                viewLive2.setBigView(false);
            }
        }
    }

    /**
     * 获取推流相关的ViewLive
     */
    private ViewLive getPublishViewLive() {
        // Returns the first slot flagged as publishing, or null when nothing is published.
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
     * onResume()
     */
    public void onResume() {
        // Reattaches the camera preview to the publish slot's texture view; this does nothing when
        // no slot is publishing.
        ViewLive publishViewLive = getPublishViewLive();

        if (publishViewLive != null) {
            mZegoLiveRoom.setPreviewView(publishViewLive.getTextureView());
        }
    }

    public void showToast(String tips) {
    }

    /**
     * Records the state before passing it to the SDK, so getMicState reports what was last
     * requested.
     */
    public void enableMic(boolean on) {
        onMic = on;
        mZegoLiveRoom.enableMic(onMic);
    }

    /**
     * Toggles through enableMic, so both onMic and the SDK are updated.
     */
    public void changeMic() {
        onMic = !onMic;
        enableMic(onMic);
    }

    public boolean getMicState() {
        return onMic;
    }

    /**
     * When wtEnabled is true, switching goes through WTCameraController and mCameraFacing is left
     * unchanged. Otherwise 1 goes to the back camera (0) and 0 goes to the front (1).
     */
    public void switchCamera() {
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
                default:
                    break;
            }
        }
    }

    /**
     * onBuiltInSpeaker starts false, so the first call turns the built-in speaker on.
     */
    public void changeSpeaker() {
        onBuiltInSpeaker = !onBuiltInSpeaker;
        mZegoLiveRoom.setBuiltInSpeakerOn(onBuiltInSpeaker);
    }

    public void enableSpeaker(boolean enabled) {
        mZegoLiveRoom.enableSpeaker(enabled);
    }

}
