/*
 * Binds a display surface as the engine's window on the engine thread, then sizes the viewport and
 * tells the engine's callback.
 */
package com.brivivo.wutasdk.engine;

import android.opengl.GLES20;

import com.brivivo.wutasdk.util.Logger;

/**
 * Makes the display view's surface the engine's window, on the engine thread.
 */
final class CreateSurfaceRunnable implements Runnable {

    private final MainEngine engine;
    private final Object surface;
    private final int width;
    private final int height;

    CreateSurfaceRunnable(MainEngine engine, Object surface, int width, int height) {
        this.engine = engine;
        this.surface = surface;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        if (engine.renderer.attachWindow(surface)) {
            // attachWindow left the context current on the window, so this viewport applies to it;
            // a failed bind skips the callback.
            GLES20.glViewport(0, 0, width, height);
            engine.textureCache.onSurfaceCreated(surface, width, height);
        } else {
            Logger.error("WTMainEngineImpl", "Display surface could not be bound");
        }
    }
}
