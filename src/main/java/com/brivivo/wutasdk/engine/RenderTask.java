/*
 * Posted by SurfaceEngine.renderLater to draw one frame into a registered surface on the surface
 * thread. It looks up the RenderSurface under the map lock, makes it current, lets the FrameFiller
 * draw, stamps the presentation time and swaps. If the surface was removed or cannot be made
 * current, the frame is dropped without notice.
 */
package com.brivivo.wutasdk.engine;

import com.brivivo.wutasdk.engine.gl.RenderSurface;

final class RenderTask implements Runnable {

    private Object surface;
    private long timestamp;
    private FrameFiller callback;
    private SurfaceEngine engine;

    RenderTask(SurfaceEngine surfaceEngine, Object obj, long time, FrameFiller filler) {
        engine = surfaceEngine;
        surface = obj;
        timestamp = time;
        callback = filler;
    }

    @Override
    public void run() {
        RenderSurface renderSurface;
        synchronized (engine.surfaces) {
            renderSurface = (RenderSurface)engine.surfaces.get(surface);
        }
        if (renderSurface != null) {
            if (engine.renderer.makeCurrent(renderSurface)) {
                callback.fill();
                engine.renderer.setPresentationTime(renderSurface, timestamp);
                engine.renderer.swapBuffers(renderSurface);
            }
        }
    }
}
