// Stand-in for the live-streaming SDK's (com.zego.zegoliveroom) audio pre-processing callback,
// which is not served here. ZegoLiveRoom of stubs/ captures no sound, so it is never called.
package com.zego.zegoliveroom.callback;

import java.nio.ByteBuffer;

public interface IZegoAudioPrepCallback {

    void onAudioPrep(ByteBuffer inData, int sampleCount, int bitDepth, int sampleRate, ByteBuffer outData);
}
