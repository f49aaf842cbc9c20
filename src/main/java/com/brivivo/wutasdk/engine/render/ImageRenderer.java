package com.brivivo.wutasdk.engine.render;

import com.brivivo.wutasdk.util.ShaderUtils;

/**
 * Draws a 2D texture over the viewport, its coordinates mapped by the matrix last set.
 */
public final class ImageRenderer {

    private final float[] matrix = ShaderUtils.IDENTITY.clone();
    private ShaderUtils.Program program;

    public void setMatrix(float[] texMatrix) {
        if (texMatrix != null && texMatrix.length >= 16) {
            System.arraycopy(texMatrix, 0, matrix, 0, 16);
        }
    }

    public void draw(int texture) {
        if (program == null) {
            program = new ShaderUtils.Program(false);
        }
        program.draw(texture, matrix);
    }

    /**
     * Deletes the program in the current context.
     */
    public void release() {
        if (program != null) {
            program.delete();
            program = null;
        }
    }
}
