package com.brivivo.wutasdk.engine;

import com.brivivo.wutasdk.view.SurfaceCallback;
import com.brivivo.wutasdk.view.WTDisplayView;

/**
 * Listens to one display view at a time. Its surface becomes the engine's window, and a
 * destroyed surface is dropped from it.
 */
final class DisplayBridgeImpl implements DisplayBridge, SurfaceCallback {

    private final EngineCore engine;
    private WTDisplayView view;

    DisplayBridgeImpl(EngineCore engine) {
        this.engine = engine;
    }

    @Override
    public synchronized void setDisplayView(WTDisplayView displayView) {
        if (view != null && view != displayView) {
            view.setSurfaceCallback(null);
        }
        view = displayView;
        if (view != null) {
            // The view replays its current surface at once if it has one.
            view.setSurfaceCallback(this);
        }
    }

    @Override
    public synchronized void pause() {
        if (view != null) {
            view.setSurfaceCallback(null);
            view = null;
        }
    }

    @Override
    public void onSurfaceChanged(Object surface, int width, int height) {
        engine.createSurface(surface, width, height);
    }

    @Override
    public void onSurfaceDestroyed(Object surface) {
        engine.removeTexture(surface);
    }
}
