// Stand-in for the live-streaming SDK's (com.zego.zegoliveroom) publisher callback, which is not
// served here. ZegoLiveRoom of stubs/ reports onPublishStateUpdate; nothing is captured or mixed,
// so the quality, aux, capture size and mix callbacks never come.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoStreamQuality;

import java.util.HashMap;

public interface IZegoLivePublisherCallback {

    /**
     * @param stateCode  0 when the stream is published
     * @param streamInfo "streamID", and the "rtmpList" and "hlsList" address arrays
     */
    void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo);

    void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID);

    void onPublishQualityUpdate(String streamID, ZegoStreamQuality streamQuality);

    AuxData onAuxCallback(int dataLen);

    void onCaptureVideoSizeChangedTo(int width, int height);

    void onMixStreamConfigUpdate(int errorCode, String streamID, HashMap<String, Object> streamInfo);
}
