// Stand-in for the live-streaming SDK's (com.zego.zegoliveroom) device event callback, which is
// not served here. ZegoLiveRoom of stubs/ opens no camera or microphone, so no device error comes.
package com.zego.zegoliveroom.callback;

public interface IZegoDeviceEventCallback {

    void onDeviceError(String deviceName, int errorCode);
}
