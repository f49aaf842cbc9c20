// Stand-in for the live-streaming SDK's (com.zego.zegoliveroom) login completion callback, which
// is not served here. ZegoLiveRoom of stubs/ calls it on the main Looper.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoLoginCompletionCallback {

    /**
     * @param errorCode  0 when the room was entered
     * @param streamList the streams the room's other members publish at login time
     */
    void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList);
}
