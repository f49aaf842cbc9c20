package com.brivivo.wutasdk.engine;

import com.brivivo.wutasdk.engine.gl.RenderSurface;

final class RenderTask implements Runnable {

    private Object surface;
    private long timestamp;
    private FrameFiller callback;
    private SurfaceEngine engine;

    RenderTask(SurfaceEngine surfaceengineimpl, Object obj, long time, FrameFiller filler) {
        engine = surfaceengineimpl;
        surface = obj;
        timestamp = time;
        callback = filler;
    }

    @Override
    public void run() {
        RenderSurface rendermatex;
        // Only the lookup holds the lock, so initSurface and remove are not blocked while a frame
        // is drawn.
        synchronized (engine.surfaces) {
            rendermatex = (RenderSurface)engine.surfaces.get(surface);
        }
        if (rendermatex != null) {
            // If makeCurrent fails the frame is dropped. The result of fill is ignored, and
            // buffers are swapped either way.
            if (engine.renderer.makeCurrent(rendermatex)) {
                boolean flag = callback.fill();
                engine.renderer.setPresentationTime(rendermatex, timestamp);
                engine.renderer.swapBuffers(rendermatex);
            }
        }
    }
}
