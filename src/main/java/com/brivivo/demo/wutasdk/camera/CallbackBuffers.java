package com.brivivo.demo.wutasdk.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.brivivo.wutasdk.util.Size;

/**
 * A fixed number of preview callback buffers, sized for NV21 frames of the preview size. The
 * buffers are kept and given to the next camera while the size stays the same.
 */
final class CallbackBuffers {

    private final int count;
    private byte[][] buffers;
    private int bufferBytes = 0;

    CallbackBuffers(int count) {
        this.count = count;
    }

    synchronized void addCallbackBuffers(Camera camera, Size size) {
        int bytes = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        if (buffers == null || bytes != bufferBytes) {
            buffers = new byte[count][bytes];
            bufferBytes = bytes;
        }
        for (byte[] buffer : buffers) {
            camera.addCallbackBuffer(buffer);
        }
    }

    synchronized void release() {
        buffers = null;
        bufferBytes = 0;
    }
}
