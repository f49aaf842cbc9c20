package com.brivivo.wutasdk.engine.surface;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.brivivo.wutasdk.engine.render.RenderTarget;
import com.brivivo.wutasdk.util.ShaderUtils;

/**
 * The camera's output: an external texture with a SurfaceTexture on it, made in the context
 * current on the calling thread. Each frame the camera delivers is reported to the listener on
 * that thread (its looper's), where the listener either draws it or skips it.
 */
public final class SurfaceRenderer implements SurfaceTexture.OnFrameAvailableListener {

    private final SurfaceDrawListener listener;
    private final SurfaceTexture surfaceTexture;
    private final float[] texMatrix = ShaderUtils.IDENTITY.clone();
    private final ShaderUtils.Program program = new ShaderUtils.Program(true);
    private int texture;
    private long timestamp = 0;

    public SurfaceRenderer(SurfaceDrawListener listener) {
        this.listener = listener;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        surfaceTexture = new SurfaceTexture(texture);
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        listener.onDraw(this);
    }

    /**
     * Latches the newest camera frame and draws it into target at width x height; flip mirrors
     * it left to right.
     */
    public void draw(RenderTarget target, int width, int height, boolean flip) {
        latch();
        target.setSize(width, height);
        target.bind();
        GLES20.glViewport(0, 0, width, height);
        float[] matrix = texMatrix;
        if (flip) {
            matrix = new float[16];
            float[] mirror = ShaderUtils.IDENTITY.clone();
            // s' = 1 - s
            mirror[0] = -1f;
            mirror[12] = 1f;
            android.opengl.Matrix.multiplyMM(matrix, 0, texMatrix, 0, mirror, 0);
        }
        program.draw(texture, matrix);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Latches the newest frame without drawing it, so the camera keeps delivering.
     */
    public void skipFrame() {
        latch();
    }

    /**
     * Flushes the drawing so contexts sharing the texture see the finished frame.
     */
    public void finishFrame() {
        GLES20.glFlush();
    }

    /**
     * The latched frame's time in ns.
     */
    public long getTimestamp() {
        return timestamp;
    }

    private void latch() {
        try {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
            timestamp = surfaceTexture.getTimestamp();
        } catch (RuntimeException e) {
            // Released, or no context current on this thread.
            e.printStackTrace();
        }
    }

    /**
     * Stops listening and releases the SurfaceTexture; deleteTexture also deletes the texture and
     * program in the current context.
     */
    public void release(boolean deleteTexture) {
        surfaceTexture.setOnFrameAvailableListener(null);
        surfaceTexture.release();
        if (deleteTexture) {
            if (texture != 0) {
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            }
            program.delete();
        }
        texture = 0;
    }
}
