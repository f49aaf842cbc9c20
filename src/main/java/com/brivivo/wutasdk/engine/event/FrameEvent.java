package com.brivivo.wutasdk.engine.event;

/**
 * What the engine renders a frame for. CAMERA_FRAME means a camera frame is waiting in the
 * preview's pool.
 */
public class FrameEvent {

    public static final int CAMERA_FRAME = 4675;

    public final int what;

    public FrameEvent(int what) {
        this.what = what;
    }
}
