/*
 * Pairs each camera preview frame's texture with its raw bytes and hands the pair to native
 * processing. The camera's SurfaceTexture drives onDraw, which copies the image into a pooled
 * FrameBuffer and parks it as pendingFrame. onPreviewFrame later claims that buffer, attaches the
 * uploaded bytes, submits it as ready and posts message 4675 to the engine. onMessage answers that
 * message by running processFrame, which passes the buffer to NativeBridge and then calls the
 * onFrameReady hook. start must succeed before frames flow, and lock guards pendingFrame, the pool
 * and the base timestamp between the camera and render callbacks.
 */
package com.brivivo.wutasdk.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.brivivo.wutasdk.RenderCallback;
import com.brivivo.wutasdk.camera.buffer.CameraConfig;
import com.brivivo.wutasdk.camera.buffer.FrameBuffer;
import com.brivivo.wutasdk.camera.buffer.FrameBufferPool;
import com.brivivo.wutasdk.engine.RenderContext;
import com.brivivo.wutasdk.engine.RenderEngine;
import com.brivivo.wutasdk.engine.RenderRequest;
import com.brivivo.wutasdk.engine.SubEngine;
import com.brivivo.wutasdk.engine.event.FrameEvent;
import com.brivivo.wutasdk.engine.surface.SurfaceDrawListener;
import com.brivivo.wutasdk.engine.surface.SurfaceRenderer;
import com.brivivo.wutasdk.jni.NativeBridge;
import com.brivivo.wutasdk.util.FPSMeter;
import com.brivivo.wutasdk.util.Logger;

public abstract class CameraPreview implements Camera.PreviewCallback,
        SurfaceDrawListener {

    final RenderContext renderContext;
    private SubEngine glEngine;
    private RenderEngine engine;
    private SurfaceRenderer renderer;

    private CameraConfig state = CameraConfig.INSTANCE;
    private FrameBufferPool frameQueue = new FrameBufferPool();
    /**
     * Holds at most one buffer whose texture is drawn but which has no byte data yet; while it is
     * set, onDraw acquires no new buffer.
     */
    private FrameBuffer pendingFrame;

    private boolean running = false;
    private int previewWidth, previewHeight;

    boolean nativeEnabled = true;
    RenderCallback callback = new PreviewRenderCallback(this);
    /**
     * Wall-clock nanoseconds of the first stamped frame; together with firstFrameTime it stays -1
     * until the first frame and is reset by start.
     */
    private long baseTimeNs = -1L;
    private long firstFrameTime = -1L;
    private final Object lock = new Object();


    /**
     * Number of frames accepted in the current throttle window; fpsWindowStart is the time of the
     * window's first frame.
     */
    private int frameCount = 0;
    private long fpsWindowStart = 0;
    private int targetFps = 25;

    CameraPreview(RenderEngine engine) {
        this.engine = engine;
        this.glEngine = this.engine.getSubEngine();
        this.renderContext = this.engine.getRenderContext();
    }

    private final RenderCallback defaultCallback = new IdleRenderCallback(this);

    /**
     * Takes the oldest ready buffer and returns its native index, or -1 when nothing is ready or
     * the native call rejects it; onFrameReady runs only on success.
     */
    private int processFrame() {
        FrameBuffer buffer;
        synchronized (lock) {
            buffer = frameQueue.takeReady();
        }
        if(buffer != null) {
            int idx = NativeBridge.configureCamera(
                    buffer.dataHandle, buffer.texture.getId(), 0, true, nativeEnabled);
            if(idx != -1) {
                onFrameReady(buffer, idx);
            }
            return idx;
        }
        return -1;
    }

    /**
     * Hook for subclasses, called with the processed buffer and its native index; it does nothing
     * here.
     */
    void onFrameReady(FrameBuffer buffer, int idx){}

    public final void requestRender() {
        engine.request(RenderRequest.REDRAW);
    }

    public final void setFps(int fps) {
        targetFps = fps;
        engine.request(RenderRequest.REDRAW);
    }

    @Override
    public final void onDraw(SurfaceRenderer surfaceRenderer) {
        // Only the renderer created by the latest start is served; calls from any other renderer
        // are ignored.
        if(!surfaceRenderer.equals(renderer)) {
            return;
        }
        FrameBuffer buffer = null;
        synchronized (lock) {
            if(pendingFrame == null) {
                buffer = frameQueue.acquire();
            }
            if(buffer != null) {
                // The base time is taken again for each acquired buffer until firstFrameTime is
                // set, so it matches the first frame that is actually stamped.
                if(baseTimeNs <= 0 || firstFrameTime <= 0) {
                    baseTimeNs = System.currentTimeMillis() * 1000 * 1000;
                }
            }
        }
        if(buffer != null) {
            surfaceRenderer.draw(buffer.texture, previewWidth, previewHeight, false);
            surfaceRenderer.finishFrame();

            // The first frame is stamped with baseTimeNs and later frames add the renderer's
            // elapsed time, e.g. a first renderer time of 5,000,000 and a later one of 38,000,000
            // give baseTimeNs + 33,000,000.
            if(firstFrameTime <= 0) {
                firstFrameTime = surfaceRenderer.getTimestamp();
                buffer.timestampNs = baseTimeNs;
            }else {
                buffer.timestampNs = baseTimeNs + (surfaceRenderer.getTimestamp() - firstFrameTime);
            }
            synchronized (lock) {
                pendingFrame = buffer;
            }
        } else {
            // With no free buffer, or while pendingFrame is unclaimed, the frame is skipped but
            // still finished, as on the draw path.
            surfaceRenderer.skipFrame();
            surfaceRenderer.finishFrame();
        }
    }

    public final boolean start(Camera camera, int camera_id, RenderCallback callback) {
        // running is cleared first so onPreviewFrame hands buffers straight back during
        // reconfiguration, and a parked buffer goes back to the pool.
        this.running = false;
        synchronized (lock) {
            if(pendingFrame != null)
                frameQueue.submit(pendingFrame);
            pendingFrame = null;
        }
        synchronized (glEngine) {
            this.callback = callback;
            try {
                baseTimeNs = -1;
                firstFrameTime = -1;
                state.configure(camera, camera_id);

                this.previewWidth = state.getOutputWidth();
                this.previewHeight = state.getOutputHeight();

                camera.setPreviewCallbackWithBuffer(this);

                boolean success = true;
                // The sub engine's GL context must be current before a SurfaceRenderer is made; on
                // failure the thrown exception leads to a false result and running stays false.
                if(!glEngine.makeCurrent()) {
                    Logger.log("ERROR: Sub Engine make current failed");
                    success = false;
                }else {
                    if(this.renderer != null) {
                        this.renderer.release(true);
                    }
                    this.renderer = new SurfaceRenderer(this);
                    SurfaceTexture st = this.renderer.getSurfaceTexture();
                    // The SurfaceTexture is sized to the configured output so drawn frames match
                    // previewWidth and previewHeight used in onDraw.
                    st.setDefaultBufferSize(previewWidth, previewHeight);

                    camera.setPreviewTexture(st);

                    NativeBridge.getFrameCount();

                    camera.startPreview();
                }
                if(!success) {
                    throw new Exception("start preview failed!");
                }
            }catch (Exception e) {
                return false;
            }
        }
        this.running = true;
        return true;
    }

    public final boolean onMessage(FrameEvent msg) {
        // Only message 4675, the one onPreviewFrame posts, triggers processing, and only while
        // running; true means a buffer was processed.
        if(!running) return false;

        if(msg.what != 4675) {
            return false;
        }
        return this.processFrame() != -1;
    }

    public final void stop() {
        this.running = false;
    }

    public final void flushQueue() {
        frameQueue.giveBack();
    }

    public final void detach() {
        // Releases the sub engine's context and falls back to the idle callback; the renderer and
        // the pool are kept.
        this.glEngine.releaseCurrent();
        this.callback = defaultCallback;
    }

    public void close() {
        this.running = false;

        if(this.renderer != null) {
            this.renderer.release(true);
        }
        this.renderer = null;
        synchronized (lock) {
            // The parked buffer is returned first so that releaseAll covers it too.
            if(pendingFrame != null)
                frameQueue.submit(pendingFrame);
            pendingFrame = null;

            frameQueue.releaseAll();
        }
        this.callback = defaultCallback;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if(data == null) return;

        // Returned on every early exit so the camera always has a buffer to fill.
        if(!running || this.renderer == null) {
            camera.addCallbackBuffer(data);
            return;
        }

        /**
         * FPS control
         */
        long current=System.currentTimeMillis();
        // The window starts at the first accepted frame; fpsDiff stays large for the first two
        // frames so they always pass, then becomes the mean interval in ms. At targetFps 25 the
        // limit is 40 ms, so three frames over 100 ms (33 ms mean) cause the next frame to be
        // dropped and its bytes handed back.
        if(frameCount==0) {
            fpsWindowStart = current;
        }
        long fpsDiff = 100000;
        if(frameCount>1) {
            fpsDiff = (current-fpsWindowStart)/frameCount;
        }

        if(fpsDiff < 1000/targetFps) {
            camera.addCallbackBuffer(data);
            return;
        }
        frameCount++;
        // The window resets once frameCount passes twice targetFps, e.g. at 51 for 25 fps, so the
        // mean follows the recent rate.
        if(frameCount>(targetFps<<1)) {
            frameCount=0;
        }

        FrameBuffer buffer = null;
        synchronized (lock) {
            // Bytes are used only if onDraw has parked a texture; otherwise they are dropped, and
            // if earlier buffers are still ready the engine is nudged again.
            if(pendingFrame != null) {
                buffer = pendingFrame;
                pendingFrame = null;
            }else {
                if(frameQueue.hasReady()) {
                    engine.sendMessage(4675, true);
                }
                camera.addCallbackBuffer(data);
                return;
            }
        }

        FPSMeter.meter("CameraPreview");
        // When native is off, dataHandle is set to -1 and the same flag is passed to
        // configureCamera in processFrame.
        if(nativeEnabled) {
            //send data to native bridge
            buffer.dataHandle = NativeBridge.uploadBytes(data);
        }else {
            buffer.dataHandle = -1;
        }
        // The byte array is handed back once uploaded; the buffer then joins the ready queue under
        // lock before the engine is told.
        camera.addCallbackBuffer(data);
        synchronized (lock) {
            frameQueue.submit(buffer);
        }
        engine.sendMessage(4675, true);
    }

}
