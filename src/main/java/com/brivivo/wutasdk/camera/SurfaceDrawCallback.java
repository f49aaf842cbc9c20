/*
 * Draws one frame into an encode surface: when the surface engine calls fill with that surface
 * current, it paints the texture over the target's whole size.
 */
package com.brivivo.wutasdk.camera;

import android.opengl.GLES20;

import com.brivivo.wutasdk.engine.FrameFiller;
import com.brivivo.wutasdk.util.ShaderUtils;

/**
 * Draws the rendered frame's texture over a whole encode surface.
 */
final class SurfaceDrawCallback implements FrameFiller {

    private final SurfaceTarget target;
    private final int texture;

    SurfaceDrawCallback(SurfaceTarget target, int texture) {
        this.target = target;
        this.texture = texture;
    }

    @Override
    public boolean fill() {
        // Framebuffer 0 is the current EGL surface, so the draw lands in the encode surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, target.width, target.height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        ShaderUtils.defaultProgram().draw(texture, ShaderUtils.IDENTITY);
        return true;
    }
}
