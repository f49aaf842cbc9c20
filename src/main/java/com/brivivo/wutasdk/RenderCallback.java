package com.brivivo.wutasdk;

/**
 * Told after a camera frame has been handed to every registered encode surface.
 */
public interface RenderCallback {

    void onSurfaceRenderFinished();
}
