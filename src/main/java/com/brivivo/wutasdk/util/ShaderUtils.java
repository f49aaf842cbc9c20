/*
 * Draws one texture over the whole viewport. The shared vertex shader passes the quad's positions
 * through and maps its texture coordinates by uTexMatrix; it is paired with either a 2D or an
 * external-sampler fragment shader. A Program compiles and links on its first draw, in whatever
 * context is current, and caches its attribute and uniform locations. It then draws a four-vertex
 * triangle strip from the static position and texture-coordinate buffers.
 */
package com.brivivo.wutasdk.util;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The programs that draw a texture over the whole viewport, for plain 2D textures and for the
 * camera's external (OES) texture.
 */
public final class ShaderUtils {

    /**
     * This array is all zeros until the static block below fills it as the identity. Every shown
     * user clones it before changing any value.
     */
    public static final float[] IDENTITY = new float[16];

    /**
     * Only two components of aTexCoord are supplied, so z reads as 0 and w as 1. That lets the
     * matrix's translation column apply: with m[0] = -1 and m[12] = 1, s = 0.25 becomes 0.75.
     */
    private static final String VERTEX =
            "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";

    private static final String FRAGMENT_2D =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    /**
     * The extension directive must come first. samplerExternalOES is required to sample a texture
     * bound to GL_TEXTURE_EXTERNAL_OES.
     */
    private static final String FRAGMENT_OES =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    /**
     * The corners are listed in strip order: bottom-left, bottom-right, top-left, top-right. They
     * span clip space from -1 to 1, and TEX_COORDS pairs each with the matching 0-to-1 corner, so
     * the texture fills the viewport exactly once.
     */
    private static final FloatBuffer POSITIONS = floats(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
    private static final FloatBuffer TEX_COORDS = floats(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);

    /**
     * Constructing this makes no GL call. Its program is built on its first draw.
     */
    private static final Program DEFAULT = new Program(false);

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    private ShaderUtils() {
    }

    /**
     * The 2D program every context of the engine shares.
     */
    public static Program defaultProgram() {
        return DEFAULT;
    }

    private static FloatBuffer floats(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The position is reset to 0 because glVertexAttribPointer reads from the buffer's current
        // position.
        buffer.put(values).position(0);
        return buffer;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // On failure the shader is deleted before the info log is thrown, so no failed shader
        // object is left behind.
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("shader compile failed: " + log);
        }
        return shader;
    }

    /**
     * A program built the first time it draws, in whatever context is current then. Contexts of
     * one share group use the same program object.
     */
    public static final class Program {

        private final boolean external;
        private int id = 0;
        private int aPosition, aTexCoord, uTexMatrix, uTexture;

        public Program(boolean external) {
            this.external = external;
        }

        private void build() {
            int vertex = compile(GLES20.GL_VERTEX_SHADER, VERTEX);
            int fragment = compile(GLES20.GL_FRAGMENT_SHADER, external ? FRAGMENT_OES : FRAGMENT_2D);
            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, vertex);
            GLES20.glAttachShader(program, fragment);
            GLES20.glLinkProgram(program);
            // Deleting the shaders after linking only flags them; GL frees them together with the
            // program. A link failure throws with id still 0, so the next draw tries to build
            // again.
            GLES20.glDeleteShader(vertex);
            GLES20.glDeleteShader(fragment);
            int[] status = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] == 0) {
                String log = GLES20.glGetProgramInfoLog(program);
                GLES20.glDeleteProgram(program);
                throw new IllegalStateException("program link failed: " + log);
            }
            aPosition = GLES20.glGetAttribLocation(program, "aPosition");
            aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
            uTexMatrix = GLES20.glGetUniformLocation(program, "uTexMatrix");
            uTexture = GLES20.glGetUniformLocation(program, "uTexture");
            id = program;
        }

        /**
         * Draws texture over the viewport of the bound framebuffer; texMatrix maps the quad's
         * texture coordinates.
         */
        public synchronized void draw(int texture, float[] texMatrix) {
            // An id of 0 means the program was never built, or was forgotten or deleted.
            if (id == 0) {
                build();
            }
            int target = external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
            GLES20.glUseProgram(id);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(target, texture);
            // The sampler reads texture unit 0, the unit made active two lines above.
            GLES20.glUniform1i(uTexture, 0);
            GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, texMatrix, 0);
            GLES20.glEnableVertexAttribArray(aPosition);
            // Two floats per vertex, and a stride of 0 means the values are tightly packed.
            GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, POSITIONS);
            GLES20.glEnableVertexAttribArray(aTexCoord);
            GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, TEX_COORDS);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(aPosition);
            GLES20.glDisableVertexAttribArray(aTexCoord);
            // Unbinding the texture and the program leaves no state of this draw for later GL
            // calls in the same context.
            GLES20.glBindTexture(target, 0);
            GLES20.glUseProgram(0);
        }

        /**
         * Forgets the program without deleting it, for when its share group is gone; the next
         * draw builds it again.
         */
        public synchronized void forget() {
            // The id is dropped without calling glDeleteProgram, so no GL call is made here.
            id = 0;
        }

        /**
         * Deletes the program in the current context.
         */
        public synchronized void delete() {
            if (id != 0) {
                GLES20.glDeleteProgram(id);
                id = 0;
            }
        }
    }
}
