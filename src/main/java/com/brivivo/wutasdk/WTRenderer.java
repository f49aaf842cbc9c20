/*
 * Feeds camera frames through a pool of buffers shared between the GL thread and the preview
 * callback. onDrawFrame first gives back the previous buffer; once preview has started it takes a
 * free buffer when none is pending, draws the input texture into it with the given matrix and
 * leaves it pending. onPreviewFrame attaches the camera bytes to that pending buffer and submits
 * it, and renderPreview passes the next ready buffer to NativeBridge.configureCamera and returns
 * the texture it yields. The lock guards only the pool and the pending slot; GL drawing and the
 * byte upload run outside it.
 */
package com.brivivo.wutasdk;

import android.opengl.GLES20;

import com.brivivo.wutasdk.camera.buffer.CameraConfig;
import com.brivivo.wutasdk.camera.buffer.FrameBuffer;
import com.brivivo.wutasdk.camera.buffer.FrameBufferPool;
import com.brivivo.wutasdk.engine.render.ImageRenderer;
import com.brivivo.wutasdk.engine.render.RenderTarget;
import com.brivivo.wutasdk.jni.NativeBridge;
import com.brivivo.wutasdk.sticker.BeautyLevel;
import com.brivivo.wutasdk.util.FPSMeter;

final class WTRenderer extends WTSDKBaseImpl implements WTSDKAdaptQN {

    final static WTRenderer sInstance = new WTRenderer();

    private WTRenderer() {}

    private final CameraConfig cameraConfig = CameraConfig.INSTANCE;
    /**
     * At most one buffer waits here for camera bytes, and onDrawFrame acquires no new one while it
     * is set.
     */
    private FrameBuffer pendingFrame = null;
    private final Object lock = new Object();
    private FrameBufferPool frameQueue = new FrameBufferPool();
    private int renderedTexture = -1;
    private ImageRenderer imageRenderer = new ImageRenderer();
    private boolean previewStarted = false;
    private int previewWidth;

    private int renderPreview() {
        FrameBuffer frameBuffer = null;
        synchronized (lock) {
            if (frameQueue != null) {
                frameBuffer = frameQueue.takeReady();
            }
        }

        if (frameBuffer != null) {
            FPSMeter.meter("renderPreview");
            renderedTexture = NativeBridge.configureCamera(frameBuffer.dataHandle, frameBuffer.texture.getId(),
                    previewWidth, false, true);
        }

        // With no ready buffer, the texture from the last native call is returned again, or -1
        // before any.
        return renderedTexture;
    }

    @Override
    public final int onDrawFrame(int outTexture, int height, int width, float[] matrix) {
        FrameBuffer frameBuffer = null;
        synchronized (lock) {
            if (frameQueue != null) {
                frameQueue.giveBack();
            }
        }

        // Until the first camera frame arrives, the input texture is returned unchanged.
        if (previewStarted) {
            synchronized (lock) {
                if (pendingFrame == null && frameQueue != null) {
                    frameBuffer = frameQueue.acquire();
                }
                if (frameBuffer != null) {
                    pendingFrame = frameBuffer;
                }
            }
            if (frameBuffer != null) {
                RenderTarget target = frameBuffer.texture;
                target.setSize(width, height);
                target.bind();
                GLES20.glViewport(0, 0, width, height);
                imageRenderer.setMatrix(matrix);
                imageRenderer.draw(outTexture);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                target.getId();
            }

            outTexture = renderPreview();
        }

        return outTexture;
    }

    @Override
    public final void onPreviewFrame(boolean isFrontFacing, byte[] data, int rotation, int width, int height, int orientation, long timeStamp) {
        if (!previewStarted) {
            // The first frame after start or after a surface teardown stores the height argument
            // as previewWidth and updates the camera config.
            previewStarted = true;
            previewWidth = height;
            cameraConfig.updatePreview(isFrontFacing, width, height, rotation);
            NativeBridge.getFrameCount();
        }
        FrameBuffer buffer = null;
        FrameBufferPool pool = null;
        synchronized (lock) {
            if (pendingFrame == null) {
                return;
            }
            buffer = pendingFrame;
            pendingFrame = null;
            pool = frameQueue;
        }
        FPSMeter.meter("CameraPreview");
        buffer.dataHandle = NativeBridge.uploadBytes(data);
        synchronized (lock) {
            // Submits only into the pool the buffer came from; if the surface was recreated in the
            // meantime, the buffer is dropped.
            if (frameQueue != null && frameQueue == pool) {
                frameQueue.submit(buffer);
            }
        }
    }

    @Override
    public final void onSurfaceChanged(int height, int width) {
        NativeBridge.bindSurface(EngineSession.handle(), null, height, width);
    }

    @Override
    public final void onSurfaceCreated() {
        BeautyLevel.setLevel(FaceType.XIAO_LIAN, 100);
        BeautyLevel.setLevel(FaceType.DA_YAN, 100);
        BeautyLevel.setLevel(FaceType.SHOU_LIAN, 100);
        // Clears any pool left from an earlier surface before making a new one, after setting
        // three face levels to 100.
        onSurfaceDestroyed();
        synchronized (lock) {
            frameQueue = new FrameBufferPool();
        }
        NativeBridge.bindResources(resourceManager);
    }

    @Override
    public final void onSurfaceDestroyed() {
        // Resetting this makes the next camera frame redo the preview setup.
        previewStarted = false;
        synchronized (lock) {
            if (frameQueue != null) {
                frameQueue.releaseAll();
                frameQueue = null;
            }
            pendingFrame = null;
        }
        imageRenderer.release();
        resourceManager.release();
        NativeBridge.unbindResources(resourceManager);
    }
}
