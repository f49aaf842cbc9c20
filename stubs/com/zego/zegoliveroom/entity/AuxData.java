// Stand-in for the live-streaming SDK's (com.zego.zegoliveroom) aux audio packet (sound mixed into
// a published stream), which is not served here.
package com.zego.zegoliveroom.entity;

public class AuxData {

    public byte[] dataBuf;

    public int channelCount;

    public int sampleRate;
}
