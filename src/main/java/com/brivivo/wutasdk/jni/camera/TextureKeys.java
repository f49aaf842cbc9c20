package com.brivivo.wutasdk.jni.camera;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The buffer in which native code names the image it wants as a texture: the image's uri in
 * UTF-8, ended by a 0 byte. An untouched buffer names nothing.
 */
public final class TextureKeys {

    private static final int KEY_BYTES = 1024;

    private final ByteBuffer buffer = ByteBuffer.allocateDirect(KEY_BYTES);

    public ByteBuffer getBufferKey() {
        return buffer;
    }

    /**
     * The uri in the buffer, "" when none.
     */
    public String getImageKey() {
        synchronized (buffer) {
            int length = 0;
            while (length < KEY_BYTES && buffer.get(length) != 0) {
                length++;
            }
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                bytes[i] = buffer.get(i);
            }
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
