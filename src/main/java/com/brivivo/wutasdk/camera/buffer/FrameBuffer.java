package com.brivivo.wutasdk.camera.buffer;

import com.brivivo.wutasdk.engine.render.RenderTarget;

/**
 * One slot of the camera frame pool: the camera image drawn into texture, the handle native code
 * gave the frame's bytes, and the frame's time.
 */
public final class FrameBuffer {

    /** The slot number while the buffer holds frames, -1 once the pool was released. */
    public int frameId;
    public final RenderTarget texture = new RenderTarget();
    /** The native upload of the frame's bytes, -1 when they were not uploaded. */
    public int dataHandle = -1;
    public long timestampNs = 0;

    FrameBuffer(int index) {
        frameId = index;
    }
}
