/*
 * Plays a remote speed-dating stream in one of two ways: as a Zego audience member, or from a URL
 * through a PLVideoTextureView. Callers first set the room id, ViewLive, video view, URL and mic
 * flag through setters. On the Zego path, doBusiness installs the player callback and logs in; a
 * successful login starts the first stream in the room, and any nonzero play state re-queues
 * startPlay on PullHandler after 100 ms. On the URL path, playVideo configures the texture view
 * and loads the URL. Both paths report through OnPlayCallback, with 0 meaning playback started;
 * logoutRoom ends the Zego path and stopPlay ends the URL path.
 */
package com.pelvonor.chat.modules.speeddating.Helper;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.modules.room.widgets.ViewLive;
import com.pelvonor.common.log.Log;
import com.zego.livedemo5.ZegoApiManager;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoStreamQuality;

public class SpeedDatingPullHelper {

    public static final String TAG = SpeedDatingPullHelper.class.getSimpleName();
    /**
     * Message code for the delayed play retry. MESSAGE_DELAYED is the delay passed to
     * sendMessageDelayed, in milliseconds.
     */
    private static final int MESSAGE_WHAT_PLAY = 1;
    private static final int MESSAGE_DELAYED = 100;
    private OnPlayCallback onPlayCallback;
    private ZegoLiveRoom mZegoLiveRoom;
    private Handler handler;
    private ViewLive viewLive;
    private PLVideoTextureView pl_video;
    private String playUrl;
    private String roomId;

    public void setOnPlayCallback(OnPlayCallback onPlayCallback) {
        this.onPlayCallback = onPlayCallback;
    }

    public void setViewLive(ViewLive viewLive) {
        this.viewLive = viewLive;
    }

    public void setPLVideoTextureView(PLVideoTextureView pl_video) {
        this.pl_video = pl_video;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * "1" turns stream audio on. Any other value, including the default "0", plays muted on both
     * paths.
     */
    private String mic = "0";

    public String getMic() {
        return mic;
    }

    public void setMic(String mic) {
        this.mic = mic;
    }

    public SpeedDatingPullHelper() {
        // Handler() binds to the Looper of the thread that builds it, so the helper must be
        // created on a thread that has one. Retries later run on that same thread.
        handler = new PullHandler();
        initVariables();
    }

    private void initVariables() {
        mZegoLiveRoom = ZegoApiManager.getInstance().getZegoLiveRoom();
    }

    /**
     * Set roomId and viewLive before this call. The login uses roomId as it is, and a null
     * viewLive makes every startPlay do nothing.
     */
    public void doBusiness() {
        setZegoLivePlayerCallback();
        loginRoom();
    }

    /**
     * Does nothing without pl_video. With no URL, the view is still configured but nothing is
     * loaded.
     */
    public void playVideo() {
        if (pl_video != null) {
            setOptions(pl_video);
            if (playUrl != null) {
                pl_video.setVideoPath(playUrl);
            }
        }
    }

    private void setZegoLivePlayerCallback() {
        mZegoLiveRoom.setZegoLivePlayerCallback(new IZegoLivePlayerCallback() {
            @Override
            public void onPlayStateUpdate(int stateCode, String streamID) {

                Log.w(TAG, ": onPlayStateUpdate(" + streamID + ") --stateCode:" + stateCode);

                // The raw Zego state code is passed on, so callers see nonzero failures as well as
                // 0.
                if (onPlayCallback != null)
                    onPlayCallback.onPlay(stateCode);

                if (stateCode == 0) {
                    Log.w(TAG, "handlePlaySucc: " + streamID);
                } else {
                    // playing failed, retry after a short delay
                    showToast("onPlay (" + streamID + "): " + stateCode);
                    // Each failure queues one more startPlay for the same stream after 100 ms, so
                    // attempts repeat for as long as failures are reported. logoutRoom removes any
                    // that are still pending.
                    Message message = Message.obtain();
                    message.what = MESSAGE_WHAT_PLAY;
                    message.obj = streamID;
                    handler.sendMessageDelayed(message, MESSAGE_DELAYED);
                }
            }

            @Override
            public void onPlayQualityUpdate(String streamID, ZegoStreamQuality streamQuality) {

            }

            @Override
            public void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {

            }

            @Override
            public void onRecvEndJoinLiveCommand(String fromUserId, String fromUserName, String roomId) {

            }

            @Override
            public void onVideoSizeChangedTo(String streamID, int width, int height) {

            }
        });
    }

    public void showToast(String tips) {

    }

    private void loginRoom() {

        // audience role
        int role = 2;

        Log.w(TAG, "loginRoom: " + roomId);
        boolean correct = mZegoLiveRoom.loginRoom(roomId, role, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {
                Log.w(TAG, "onLoginCompletion: errorCode: " + errorCode);
                if (errorCode == 0) {
                    handleAudienceLoginRoomSuccess(zegoStreamInfos);
                } else {
                    Log.w(TAG, ": onLoginRoom fail(" + roomId + "), errorCode:" + errorCode);
                }

            }
        });
        // A false return from loginRoom only triggers Zego user-info setup when that setup has not
        // yet succeeded. The login itself is not retried here.
        if (!correct && !UserHelper.getInstance().isZegoInitUserInfoSuccess()) {
            UserHelper.getInstance().initZegoUserInfo();
        }
        Log.w(TAG, "loginRoom: " + correct);
    }

    private void handleAudienceLoginRoomSuccess(ZegoStreamInfo[] zegoStreamInfos) {

        // A null array means nothing is played or logged. An empty array logs a count of 0 and
        // plays nothing, and with several streams only the first is started.
        if (zegoStreamInfos != null) {
            Log.w(TAG, ": onLoginRoom success(" + roomId + "), streamCounts:" + zegoStreamInfos.length);
            if (zegoStreamInfos.length > 0) {
                startPlay(zegoStreamInfos[0].streamID);
            }

        }

    }

    private void startPlay(String streamID) {
        Log.w(TAG, ": start play stream(" + streamID + ")");

        if (TextUtils.isEmpty(streamID))
            return;

        if (viewLive != null) {
            viewLive.setStreamID(streamID);
            viewLive.setPlayView(true);
            mZegoLiveRoom.startPlayingStream(streamID, viewLive.getTextureView());
            mZegoLiveRoom.setViewMode(1, streamID);
            // With mic "1" the stream plays at volume 100, otherwise at 0; for example, the
            // default "0" starts it silent.
            boolean enable = "1".equals(getMic());
            if (!TextUtils.isEmpty(streamID)) {
                mZegoLiveRoom.setPlayVolume(enable ? 100 : 0, streamID);
            }
        }
    }

    public void logoutRoom() {
        // Pending retry messages are dropped first, so a queued startPlay cannot restart playback
        // after the room is left.
        handler.removeCallbacksAndMessages(null);
        mZegoLiveRoom.stopPreview();
        mZegoLiveRoom.stopPublishing();
        mZegoLiveRoom.setPreviewView(null);
        mZegoLiveRoom.enableLoopback(false);

        mZegoLiveRoom.setZegoLivePublisherCallback(null);
        mZegoLiveRoom.setZegoLivePlayerCallback(null);
        mZegoLiveRoom.setZegoRoomCallback(null);

        mZegoLiveRoom.logoutRoom();
        Log.w(TAG, "logoutRoom");
    }

    /**
     * Affects only the texture-view path; Zego playback ends through logoutRoom.
     */
    public void stopPlay() {
        if (pl_video != null) {
            pl_video.setVideoPath(null);
            pl_video.stopPlayback();
        }
    }

    private void setOptions(final PLVideoTextureView plVideoTextureView) {
        AVOptions options = new AVOptions();
        // The timeout option gets 10 * 1000 = 10000.
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("live-streaming", 1);
        options.setInteger("mediacodec", 0);
        boolean disableLog = true;
        // Because disableLog is fixed to true, log-level is always set to 5.
        options.setInteger("log-level", disableLog ? 5 : 0);
        plVideoTextureView.setAVOptions(options);
        // Texture-view volume follows the same mic rule on a 0 to 1 scale: "1" gives 1f on both
        // channels, and anything else gives 0.
        boolean enable = "1".equals(getMic());
        float v = enable ? 1f : 0;
        plVideoTextureView.setVolume(v, v);
        plVideoTextureView.setMediaController(null);
        // fill the parent
        plVideoTextureView.setDisplayAspectRatio(2);
        plVideoTextureView.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int i) {
                return false;
            }
        });
        // Playback starts as soon as the source is prepared, so setVideoPath alone is enough to
        // begin.
        plVideoTextureView.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int i) {
                plVideoTextureView.start();
            }
        });
        plVideoTextureView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int i1) {
                switch (what) {
                    // video rendering started
                    case 3:
                        // Render start is reported as code 0, the same value the Zego path uses
                        // for success, so one callback can handle both paths.
                        if (onPlayCallback != null)
                            onPlayCallback.onPlay(0);
                        break;
                }
            }
        });
        plVideoTextureView.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                // Landscape frames are rotated: a 1280x720 video gets 270 degrees, while a
                // 720x1280 or square frame gets 0.
                if (width > height) {
                    plVideoTextureView.setDisplayOrientation(270);
                } else {
                    plVideoTextureView.setDisplayOrientation(0);
                }
            }
        });
    }

    /**
     * A non-static inner class, so each queued retry calls startPlay on the helper that scheduled
     * it.
     */
    class PullHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MESSAGE_WHAT_PLAY:
                    // obj carries the stream id put there by the failed play-state update.
                    String streamID = (String) msg.obj;
                    startPlay(streamID);
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnPlayCallback {
        void onPlay(int code);
    }

}
