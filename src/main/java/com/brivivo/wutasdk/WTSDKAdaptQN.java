package com.brivivo.wutasdk;

/**
 * The SDK fed by a streamer that owns the camera and the GL thread: it hands over each camera
 * frame and each texture it is about to show, and gets the beautified texture back.
 */
public interface WTSDKAdaptQN {

    void onSurfaceCreated();

    void onSurfaceChanged(int height, int width);

    void onSurfaceDestroyed();

    int onDrawFrame(int texture, int height, int width, float[] matrix);

    void onPreviewFrame(boolean isFrontFacing, byte[] data, int rotation, int width, int height, int orientation, long timeStamp);
}
