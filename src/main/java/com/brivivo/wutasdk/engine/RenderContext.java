package com.brivivo.wutasdk.engine;

import android.view.Surface;

import com.brivivo.wutasdk.util.ShaderUtils;

/**
 * The engine's share group as the camera preview draws through it: output surfaces on the
 * surface engine, and the programs every context of the group uses.
 */
public final class RenderContext {

    /**
     * The group itself, for preloading programs; it has no surface engine, so it draws nowhere.
     */
    public static final RenderContext SHARED = new RenderContext(null);

    private final SurfaceController surfaces;

    RenderContext(SurfaceController surfaces) {
        this.surfaces = surfaces;
    }

    /**
     * Keeps program with the group: it is built on first use and rebuilt after the group's
     * contexts were released.
     */
    public void preload(ShaderUtils.Program program) {
        RenderResources.add(program);
    }

    public boolean addSurface(Surface surface, int width, int height) {
        return surfaces != null && surfaces.initSurface(surface, width, height);
    }

    public void removeSurface(Surface surface) {
        if (surfaces != null) {
            surfaces.remove(surface);
        }
    }

    public void drawToSurface(Surface surface, long timestampNs, FrameFiller filler) {
        if (surfaces != null) {
            surfaces.renderLater(surface, timestampNs, filler);
        }
    }
}
