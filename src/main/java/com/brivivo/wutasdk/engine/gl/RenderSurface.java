package com.brivivo.wutasdk.engine.gl;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * An EGL window surface on one output (an encoder's Surface, for example), made for the context
 * it was created with; after that context is gone it can no longer be drawn to.
 */
public final class RenderSurface {

    final EGLContext context;
    EGLSurface surface = EGL14.EGL_NO_SURFACE;
    int width;
    int height;

    public RenderSurface(EGLContext context) {
        this.context = context;
    }

    /**
     * (Re)creates the EGL surface on output at the given size. False when EGL refuses it.
     */
    public boolean create(EglRenderer renderer, Object output, int width, int height) {
        if (surface != EGL14.EGL_NO_SURFACE) {
            release(renderer.getDisplay());
        }
        surface = renderer.createWindowSurface(output);
        this.width = width;
        this.height = height;
        return surface != EGL14.EGL_NO_SURFACE;
    }

    public void release(EGLDisplay display) {
        if (surface != EGL14.EGL_NO_SURFACE) {
            EglRenderer.forgetCurrent(surface);
            EGL14.eglDestroySurface(display, surface);
            surface = EGL14.EGL_NO_SURFACE;
        }
    }
}
