/*
 * Extends CameraPreview to fan each processed camera frame out to any number of output Surfaces
 * and to serve screenshot requests. Surfaces are registered with the RenderContext and recorded in
 * surfaceTargets. onFrameReady first captures a pending screenshot, then asks the RenderContext to
 * draw the native output index to every recorded surface with the frame's timestamp.
 * surfaceTargets uses its own monitor because addSurface and removeSurface change it while
 * onFrameReady iterates it.
 */
package com.brivivo.wutasdk.camera;

import android.view.Surface;

import com.brivivo.wutasdk.ScreenshotListener;
import com.brivivo.wutasdk.camera.buffer.FrameBuffer;
import com.brivivo.wutasdk.engine.RenderContext;
import com.brivivo.wutasdk.engine.RenderEngine;
import com.brivivo.wutasdk.util.ShaderUtils;

import java.util.HashMap;
import java.util.Set;

public final class SurfacePreview extends CameraPreview {

    private final HashMap<Surface, SurfaceTarget> surfaceTargets = new HashMap<Surface, SurfaceTarget>();
    private final ScreenshotHelper screenshotHelper = new ScreenshotHelper();

    public SurfacePreview(RenderEngine engine) {
        super(engine);

        RenderContext.SHARED.preload(ShaderUtils.defaultProgram());
    }

    public final boolean addSurface(Surface surface, int width, int height) {
        synchronized (surfaceTargets) {
            // A surface is recorded only if the RenderContext accepted it, which keeps the two
            // sets in step.
            boolean added = renderContext.addSurface(surface, width, height);
            if(added) {
                surfaceTargets.put(surface, new SurfaceTarget(surface, width, height));
            }
            return added;
        }
    }

    public final void removeSurface(Surface surface) {
        synchronized (surfaceTargets) {
            surfaceTargets.remove(surface);
            renderContext.removeSurface(surface);
        }
    }

    public final void takeScreenshot(ScreenshotListener listener, int width, int height) {
        screenshotHelper.request(renderContext, width, height, listener);
    }

    @Override
    final void onFrameReady(FrameBuffer buffer, final int idx) {
        if(screenshotHelper.isPending()) {
            screenshotHelper.capture(idx);
        }
        synchronized (surfaceTargets) {
            if(!surfaceTargets.isEmpty()) {
                Set<Surface> surfaces = surfaceTargets.keySet();
                for (Surface surface : surfaces) {
                    // Each surface gets its own SurfaceDrawCallback carrying its size and the
                    // index; the finished callback fires once per frame, and only when at least
                    // one surface exists.
                    final SurfaceTarget info = surfaceTargets.get(surface);
                    renderContext.drawToSurface(surface,
                            buffer.timestampNs,
                            new SurfaceDrawCallback(info, idx));
                }
                callback.onSurfaceRenderFinished();
            }
        }
    }

    public final void setNativeEnabled(boolean enabled) {
        // onPreviewFrame and processFrame read this flag; when it is false, no bytes are uploaded.
        this.nativeEnabled = enabled;
    }

    @Override
    public final void close() {
        // The superclass close stops frames and releases the buffers before the targets are
        // cleared.
        super.close();
        synchronized (surfaceTargets) {
            surfaceTargets.clear();
        }
    }
}
