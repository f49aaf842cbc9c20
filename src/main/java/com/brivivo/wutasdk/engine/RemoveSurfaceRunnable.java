package com.brivivo.wutasdk.engine;

import android.graphics.SurfaceTexture;

/**
 * Drops a destroyed display surface from the engine's window, on the engine thread. A
 * TextureView leaves its SurfaceTexture to the engine, which releases it once no EGL surface
 * uses it.
 */
final class RemoveSurfaceRunnable implements Runnable {

    private final MainEngine engine;
    private final Object surface;

    RemoveSurfaceRunnable(MainEngine engine, Object surface) {
        this.engine = engine;
        this.surface = surface;
    }

    @Override
    public void run() {
        engine.renderer.detachWindow(surface);
        if (surface instanceof SurfaceTexture) {
            ((SurfaceTexture) surface).release();
        }
    }
}
