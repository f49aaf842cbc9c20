// Stand-in for the live-streaming SDK's (com.zego.zegoliveroom) stream quality report, which is
// not served here. ZegoLiveRoom of stubs/ moves no media and sends no quality report.
package com.zego.zegoliveroom.entity;

public class ZegoStreamQuality {

    public int quality;

    public double videoFPS;

    public double videoBitrate;
}
