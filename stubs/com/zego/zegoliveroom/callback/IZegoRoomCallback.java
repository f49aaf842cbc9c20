// Stand-in for the live-streaming SDK's (com.zego.zegoliveroom) room callback, which is not served
// here. ZegoLiveRoom of stubs/ reports onStreamUpdated (2001 added, 2002 deleted) and
// onStreamExtraInfoUpdated for streams published in the same process; there is no server, so the
// connection events never come.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoRoomCallback {

    void onKickOut(int reason, String roomID);

    void onDisconnect(int errorCode, String roomID);

    void onReconnect(int errorCode, String roomID);

    void onTempBroken(int errorCode, String roomID);

    void onStreamUpdated(int type, ZegoStreamInfo[] listStream, String roomID);

    void onStreamExtraInfoUpdated(ZegoStreamInfo[] listStream, String roomID);

    void onRecvCustomCommand(String userID, String userName, String content, String roomID);
}
