package com.brivivo.wutasdk.engine.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.brivivo.wutasdk.engine.RenderState;
import com.brivivo.wutasdk.jni.NativeBridge;
import com.brivivo.wutasdk.util.Logger;

/**
 * One OpenGL ES 2 context on the default EGL display, optionally sharing objects with another
 * renderer's context. It draws either to its window (the display view's surface), to a
 * placeholder surface when there is no window, or to RenderSurfaces made for it.
 */
public final class EglRenderer {

    /** EGL_RECORDABLE_ANDROID: the config can feed a video encoder's input surface. */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private final String name;
    private final ContextType type;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLConfig config;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface placeholder = EGL14.EGL_NO_SURFACE;
    private EGLSurface window = EGL14.EGL_NO_SURFACE;
    private Object windowOutput;

    public EglRenderer(String name, ContextType type) {
        this.name = name;
        this.type = type;
    }

    public synchronized boolean isStarted() {
        return context != EGL14.EGL_NO_CONTEXT;
    }

    /**
     * Creates the context, sharing objects with shared's context when shared is started. Does
     * nothing when already started. Any thread may call it; the context becomes current only
     * where it is bound.
     */
    public synchronized void init(EglRenderer shared) {
        if (isStarted()) {
            return;
        }
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            Logger.error(name, "eglInitialize failed: " + EGL14.eglGetError());
            display = EGL14.EGL_NO_DISPLAY;
            return;
        }
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                type == ContextType.SURFACE ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            Logger.error(name, "eglChooseConfig failed: " + EGL14.eglGetError());
            return;
        }
        config = configs[0];
        EGLContext share = shared != null && shared.isStarted() ? shared.getContext() : EGL14.EGL_NO_CONTEXT;
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        EGLContext created = EGL14.eglCreateContext(display, config, share, contextAttribs, 0);
        if (created == null || created == EGL14.EGL_NO_CONTEXT) {
            Logger.error(name, "eglCreateContext failed: " + EGL14.eglGetError());
            return;
        }
        context = created;
        Logger.info(name, "EGL context created (" + type + ")");
    }

    public synchronized EGLDisplay getDisplay() {
        return display;
    }

    public synchronized EGLContext getContext() {
        return context;
    }

    synchronized EGLSurface createWindowSurface(Object output) {
        if (!isStarted() || output == null) {
            return EGL14.EGL_NO_SURFACE;
        }
        try {
            EGLSurface surface = EGL14.eglCreateWindowSurface(display, config, output,
                    new int[]{EGL14.EGL_NONE}, 0);
            return surface == null ? EGL14.EGL_NO_SURFACE : surface;
        } catch (IllegalArgumentException e) {
            // Not a Surface, SurfaceTexture or SurfaceHolder.
            Logger.error(name, "eglCreateWindowSurface: " + e.getMessage());
            return EGL14.EGL_NO_SURFACE;
        }
    }

    /**
     * Makes the context current on the calling thread with the placeholder surface made from
     * bridge's surface object. True when it is current.
     */
    public synchronized boolean bind(NativeBridge bridge) {
        if (!isStarted()) {
            return false;
        }
        if (placeholder == EGL14.EGL_NO_SURFACE) {
            placeholder = createWindowSurface(bridge.getSurfaceObject());
            if (placeholder == EGL14.EGL_NO_SURFACE) {
                return false;
            }
        }
        return EGL14.eglMakeCurrent(display, placeholder, placeholder, context);
    }

    /**
     * True when there is a window and the context is now current on it.
     */
    public synchronized boolean isReady() {
        return window != EGL14.EGL_NO_SURFACE && EGL14.eglMakeCurrent(display, window, window, context);
    }

    /**
     * Shows what was drawn into the window.
     */
    public synchronized void swap() {
        if (window != EGL14.EGL_NO_SURFACE) {
            EGL14.eglSwapBuffers(display, window);
        }
    }

    /**
     * Makes output the window and the context current on it. The same output keeps its surface;
     * another one replaces it.
     */
    public synchronized boolean attachWindow(Object output) {
        if (output != windowOutput) {
            destroyWindow();
            window = createWindowSurface(output);
            if (window == EGL14.EGL_NO_SURFACE) {
                return false;
            }
            windowOutput = output;
        }
        return EGL14.eglMakeCurrent(display, window, window, context);
    }

    /**
     * Drops the window if it is made on output.
     */
    public synchronized void detachWindow(Object output) {
        if (output == windowOutput) {
            destroyWindow();
        }
    }

    private void destroyWindow() {
        if (window != EGL14.EGL_NO_SURFACE) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, window);
        }
        window = EGL14.EGL_NO_SURFACE;
        windowOutput = null;
    }

    /**
     * Makes the context current on surface, unless it already is on this renderer's thread. False
     * when surface was made for another context or EGL refuses.
     */
    public synchronized boolean makeCurrent(RenderSurface surface) {
        if (!isStarted() || surface.context != context || surface.surface == EGL14.EGL_NO_SURFACE) {
            return false;
        }
        if (RenderState.isCurrent(surface.surface)) {
            return true;
        }
        if (!EGL14.eglMakeCurrent(display, surface.surface, surface.surface, context)) {
            return false;
        }
        RenderState.setCurrent(surface.surface);
        GLES20.glViewport(0, 0, surface.width, surface.height);
        return true;
    }

    static void forgetCurrent(EGLSurface surface) {
        if (RenderState.isCurrent(surface)) {
            RenderState.reset();
        }
    }

    /**
     * The time, in ns, an encoder reading surface gives the next swapped frame.
     */
    public synchronized void setPresentationTime(RenderSurface surface, long timestampNs) {
        if (surface.surface != EGL14.EGL_NO_SURFACE) {
            EGLExt.eglPresentationTimeANDROID(display, surface.surface, timestampNs);
        }
    }

    public synchronized void swapBuffers(RenderSurface surface) {
        if (surface.surface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglSwapBuffers(display, surface.surface);
        }
    }

    /**
     * Leaves the calling thread with no current context.
     */
    public synchronized void releaseCurrent() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        }
    }

    /**
     * Destroys the surfaces and the context; init may start it again. The display stays
     * initialised, since the engine's other contexts live on it too.
     */
    public synchronized void release() {
        if (display == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        destroyWindow();
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (placeholder != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, placeholder);
            placeholder = EGL14.EGL_NO_SURFACE;
        }
        if (context != EGL14.EGL_NO_CONTEXT) {
            EGL14.eglDestroyContext(display, context);
            context = EGL14.EGL_NO_CONTEXT;
        }
        display = EGL14.EGL_NO_DISPLAY;
        config = null;
    }
}
