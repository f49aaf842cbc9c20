// Stand-in for the live-streaming SDK's (com.zego.zegoliveroom) video settings, which are not
// served here: the capture and encode resolutions, kept as given.
package com.zego.zegoliveroom.constants;

public class ZegoAvConfig {

    private int videoCaptureWidth;
    private int videoCaptureHeight;
    private int videoEncodeWidth;
    private int videoEncodeHeight;

    /**
     * Captures and encodes at width x height.
     */
    public ZegoAvConfig(int width, int height) {
        setVideoCaptureResolution(width, height);
        setVideoEncodeResolution(width, height);
    }

    public int getVideoEncodeResolutionWidth() {
        return videoEncodeWidth;
    }

    public int getVideoEncodeResolutionHeight() {
        return videoEncodeHeight;
    }

    public void setVideoEncodeResolution(int width, int height) {
        videoEncodeWidth = width;
        videoEncodeHeight = height;
    }

    public void setVideoCaptureResolution(int width, int height) {
        videoCaptureWidth = width;
        videoCaptureHeight = height;
    }
}
