package com.brivivo.wutasdk.camera;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.brivivo.wutasdk.ScreenshotListener;
import com.brivivo.wutasdk.engine.RenderContext;
import com.brivivo.wutasdk.engine.render.RenderTarget;
import com.brivivo.wutasdk.util.ShaderUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One screenshot at a time: request arms it, and the next rendered frame is drawn at the asked
 * size, read back and handed to the listener on the engine thread.
 */
final class ScreenshotHelper {

    /** t' = 1 - t, so rows read bottom-up from GL come out top-down. */
    private static final float[] FLIP_Y = {
            1f, 0f, 0f, 0f,
            0f, -1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 1f, 0f, 1f
    };

    private ScreenshotListener listener;
    private int width;
    private int height;

    /**
     * A later request replaces one not yet taken. The shot is drawn in the engine's context,
     * which belongs to context's share group.
     */
    synchronized void request(RenderContext context, int width, int height, ScreenshotListener listener) {
        if (listener == null || width <= 0 || height <= 0) {
            return;
        }
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    synchronized boolean isPending() {
        return listener != null;
    }

    /**
     * Draws texture into an offscreen target, reads it and hands the bitmap over.
     */
    void capture(int texture) {
        ScreenshotListener target;
        int w, h;
        synchronized (this) {
            target = listener;
            w = width;
            h = height;
            listener = null;
        }
        if (target == null) {
            return;
        }
        RenderTarget frame = new RenderTarget();
        Bitmap bitmap = null;
        try {
            frame.setSize(w, h);
            frame.bind();
            GLES20.glViewport(0, 0, w, h);
            ShaderUtils.defaultProgram().draw(texture, FLIP_Y);
            ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            pixels.rewind();
            bitmap.copyPixelsFromBuffer(pixels);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            frame.reset(true);
        }
        target.onScreenshot(bitmap);
    }
}
