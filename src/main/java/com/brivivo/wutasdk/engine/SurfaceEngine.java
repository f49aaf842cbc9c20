/*
 * Renders into external surfaces on its own HandlerThread, using a second EGL renderer that
 * setRenderCallback initialises against the main renderer. Callers register a surface object with
 * initSurface, queue frames for it with renderLater, and drop it with remove. The surfaces map is
 * shared with RenderTask and is locked on every access.
 */
package com.brivivo.wutasdk.engine;

import android.os.Handler;
import android.os.HandlerThread;

import com.brivivo.wutasdk.engine.gl.ContextType;
import com.brivivo.wutasdk.engine.gl.EglRenderer;
import com.brivivo.wutasdk.engine.gl.RenderSurface;

import java.util.HashMap;

public final class SurfaceEngine implements SurfaceController {

    final HashMap surfaces = new HashMap();
    private final Handler handler;
    private final HandlerThread thread = new HandlerThread((new StringBuilder("WTSurfaceEngine_")).append(System.currentTimeMillis()).toString());
    final EglRenderer renderer;

    SurfaceEngine(MainEngine mainEngine) {
        renderer = new EglRenderer("WTSurfaceRender", ContextType.SURFACE);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    final void release() {
        RenderState.reset();
        RenderResources.release();
        renderer.release();
    }

    public final void setRenderCallback(EglRenderer sharedRenderer) {
        renderer.init(sharedRenderer);
    }

    @Override
    public final void remove(Object obj) {
        synchronized (surfaces) {
            RenderSurface surface = (RenderSurface)surfaces.remove(obj);
            // Released with the renderer's display while the lock is still held, so a RenderTask
            // cannot fetch the surface during release.
            if (surface != null)
                surface.release(renderer.getDisplay());
        }
    }

    @Override
    public final void renderLater(Object obj, long timestamp, FrameFiller filler) {
        handler.post(new RenderTask(this, obj, timestamp, filler));
    }

    @Override
    public final boolean initSurface(Object surface, int width, int height) {
        synchronized (surfaces) {
            RenderSurface renderSurface = (RenderSurface)surfaces.get(surface);
            // An existing RenderSurface is reused and created again at the new size. A new one is
            // added only when create succeeds, and on failure a surface that was already mapped
            // stays in the map.
            if (renderSurface == null) {
                renderSurface = new RenderSurface(renderer.getContext());
            }
            if (renderSurface.create(renderer, surface, width, height)) {
                surfaces.put(surface, renderSurface);
                return true;
            } else {
                return false;
            }
        }
    }
}
