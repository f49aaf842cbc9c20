package com.brivivo.wutasdk.engine.surface;

/**
 * Told, on the thread that made the renderer, when a new camera frame has arrived in it.
 */
public interface SurfaceDrawListener {

    void onDraw(SurfaceRenderer renderer);
}
