package com.brivivo.wutasdk.engine.render;

import android.opengl.GLES20;

/**
 * An offscreen framebuffer with an RGBA texture attached. The GL objects are made on the first
 * bind, in the context current then, and remade at a new size.
 */
public final class RenderTarget {

    private int framebuffer = 0;
    private int texture = 0;
    private int width = 1;
    private int height = 1;
    private boolean sizeChanged = false;

    public void setSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
        }
    }

    /**
     * Binds the framebuffer for drawing.
     */
    public void bind() {
        if (texture == 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            texture = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            sizeChanged = true;
        }
        if (sizeChanged) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            sizeChanged = false;
        }
        if (framebuffer == 0) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            framebuffer = ids[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, texture, 0);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        }
    }

    /**
     * The texture drawn into, 0 before the first bind.
     */
    public int getId() {
        return texture;
    }

    /**
     * Forgets the GL objects; deleteGl also deletes them in the current context, which must share
     * the one they were made in.
     */
    public void reset(boolean deleteGl) {
        if (deleteGl) {
            if (framebuffer != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            }
            if (texture != 0) {
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            }
        }
        framebuffer = 0;
        texture = 0;
    }
}
