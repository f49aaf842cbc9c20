package com.brivivo.wutasdk.engine;

import android.opengl.EGLSurface;

/**
 * The output surface the surface engine's thread last made current, so drawing a run of frames
 * to the same surface does not switch to it each time.
 */
public final class RenderState {

    private static EGLSurface current;

    private RenderState() {
    }

    public static synchronized boolean isCurrent(EGLSurface surface) {
        return surface != null && surface == current;
    }

    public static synchronized void setCurrent(EGLSurface surface) {
        current = surface;
    }

    public static synchronized void reset() {
        current = null;
    }
}
