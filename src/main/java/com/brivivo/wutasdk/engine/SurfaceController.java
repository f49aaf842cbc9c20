package com.brivivo.wutasdk.engine;

/**
 * Output surfaces drawn on the surface engine's thread.
 */
public interface SurfaceController {

    boolean initSurface(Object surface, int width, int height);

    void remove(Object surface);

    /** Draws a frame with filler into surface later, stamped timestampNs. */
    void renderLater(Object surface, long timestampNs, FrameFiller filler);
}
