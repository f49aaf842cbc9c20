/*
 * Holds the speed-dating state values stored in MyApplication.SpeedDatingState, plus a routine
 * that tears down the shared ZegoLiveRoom session. The routine stops preview and publishing,
 * detaches the preview, turns off loopback, clears all three callbacks, logs out of the room and
 * resets the state to STATE_IDLE.
 */
package com.pelvonor.chat.modules.speeddating.Helper;

import android.content.Context;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.common.log.Log;
import com.zego.livedemo5.ZegoApiManager;
import com.zego.zegoliveroom.ZegoLiveRoom;

public class SpeedDatingConstants {
    public static final String TAG = SpeedDatingConstants.class.getSimpleName();
    public static final int STATE_IDLE = 0;
    public static final int STATE_START_CREATE_ROOM = 1;
    public static final int STATE_CREATED_ROOM = 2;
    public static final int STATE_START_DATING = 3;


    /**
     * Calls endDatingSuccess whenever callBack is non-null, because none of the Zego calls'
     * results are checked.
     */
    public static void endDating(Context mContext, SpeedDatingCallBack callBack) {
        ZegoLiveRoom mZegoLiveRoom = ZegoApiManager.getInstance().getZegoLiveRoom();
        mZegoLiveRoom.stopPreview();
        mZegoLiveRoom.stopPublishing();
        mZegoLiveRoom.setPreviewView(null);
        mZegoLiveRoom.enableLoopback(false);

        mZegoLiveRoom.setZegoLivePublisherCallback(null);
        mZegoLiveRoom.setZegoLivePlayerCallback(null);
        mZegoLiveRoom.setZegoRoomCallback(null);

        mZegoLiveRoom.logoutRoom();
        Log.w(TAG, "logoutRoom");
        MyApplication.SpeedDatingState = SpeedDatingConstants.STATE_IDLE;
        if (callBack != null) {
            callBack.endDatingSuccess();
        }
    }
}
