package com.zego.livedemo5;

import com.pelvonor.common.log.Log;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.constants.ZegoAvConfig;

/**
 * The app's one holder of the live-streaming SDK: rooms, calls and speed dating all share the
 * ZegoLiveRoom built here. MyApplication sets the environment and capture flags and calls initSDK
 * once; UserHelper tells it the logged-in user through initUserInfo.
 */
public class ZegoApiManager {

    public static final String TAG = ZegoApiManager.class.getSimpleName();

    /**
     * The app id and sign key issued for this app by the streaming service; placeholders here.
     */
    private static final long APP_ID = 0L;
    private static final byte[] APP_SIGN_KEY = new byte[32];

    /**
     * Portrait capture and encode size the rooms start with; RoomManager swaps it to the screen's
     * orientation.
     */
    private static final int VIDEO_WIDTH = 360;
    private static final int VIDEO_HEIGHT = 640;

    private static ZegoApiManager sInstance;

    private ZegoLiveRoom mZegoLiveRoom;
    private ZegoAvConfig mZegoAvConfig;
    private boolean useTestEnv;
    private boolean useVideoCapture;
    private boolean inited;

    private String userID;
    private String userName;

    private ZegoApiManager() {
        mZegoLiveRoom = new ZegoLiveRoom();
        mZegoAvConfig = new ZegoAvConfig(VIDEO_WIDTH, VIDEO_HEIGHT);
    }

    public static synchronized ZegoApiManager getInstance() {
        if (sInstance == null) {
            sInstance = new ZegoApiManager();
        }
        return sInstance;
    }

    /**
     * Whether the SDK talks to the service's test environment. Read by initSDK.
     */
    public void setUseTestEvn(boolean useTestEnv) {
        this.useTestEnv = useTestEnv;
    }

    /**
     * Whether the camera frames come from the app's own beauty capture instead of the SDK's.
     * Read by initSDK.
     */
    public void setUseVideoCapture(boolean useVideoCapture) {
        this.useVideoCapture = useVideoCapture;
    }

    /**
     * Initializes the shared ZegoLiveRoom with the app's id and key and the default video size.
     * A user given to initUserInfo before this is applied here, so rooms can be entered as soon as
     * both are done.
     */
    public void initSDK() {
        Log.w(TAG, "initSDK: testEnv=" + useTestEnv + " videoCapture=" + useVideoCapture);
        inited = mZegoLiveRoom.initSDK(APP_ID, APP_SIGN_KEY);
        mZegoLiveRoom.setAVConfig(mZegoAvConfig);
        if (userID != null) {
            mZegoLiveRoom.setUser(userID, userName);
        }
    }

    /**
     * The user the shared ZegoLiveRoom logs in and publishes as. False for a refused user (an
     * empty id).
     */
    public boolean initUserInfo(String userID, String userName) {
        boolean result = mZegoLiveRoom.setUser(userID, userName);
        if (result) {
            this.userID = userID;
            this.userName = userName;
        }
        Log.w(TAG, "initUserInfo: " + userID + " inited=" + inited + " result=" + result);
        return result;
    }

    public ZegoLiveRoom getZegoLiveRoom() {
        return mZegoLiveRoom;
    }

    public ZegoAvConfig getZegoAvConfig() {
        return mZegoAvConfig;
    }

    /**
     * Keeps config as the current one and applies it to the shared ZegoLiveRoom.
     */
    public void setZegoConfig(ZegoAvConfig config) {
        if (config == null) {
            return;
        }
        mZegoAvConfig = config;
        mZegoLiveRoom.setAVConfig(config);
    }
}
