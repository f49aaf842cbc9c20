// Stand-in for the live-streaming SDK's (com.zego.zegoliveroom) player callback, which is not
// served here. ZegoLiveRoom of stubs/ reports onPlayStateUpdate; no media is received, so the
// quality and video size callbacks never come.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamQuality;

public interface IZegoLivePlayerCallback {

    /**
     * @param stateCode 0 when the stream plays
     */
    void onPlayStateUpdate(int stateCode, String streamID);

    void onPlayQualityUpdate(String streamID, ZegoStreamQuality streamQuality);

    void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID);

    void onRecvEndJoinLiveCommand(String fromUserId, String fromUserName, String roomID);

    void onVideoSizeChangedTo(String streamID, int width, int height);
}
