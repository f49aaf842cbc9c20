package com.brivivo.wutasdk.engine;

import com.brivivo.wutasdk.engine.event.FrameEvent;

/**
 * Frames asked of the engine.
 */
public enum RenderRequest {
    /** Render again from the newest camera frame waiting in the preview's pool. */
    REDRAW(FrameEvent.CAMERA_FRAME);

    public final int what;

    RenderRequest(int what) {
        this.what = what;
    }
}
