package com.brivivo.wutasdk;

import android.graphics.Bitmap;

import com.brivivo.wutasdk.engine.RenderRequest;
import com.brivivo.wutasdk.engine.frame.ActionFrame;
import com.brivivo.wutasdk.jni.NativeBridge;
import com.brivivo.wutasdk.util.GlTextureUtil;
import com.brivivo.wutasdk.util.Logger;

/**
 * Runs on the engine thread: uploads the bitmap into the watermark texture and hands its id and
 * its place (x, y, width, height as fractions of the frame) to native code through parameter
 * block 13, then asks for a redraw so it shows at once.
 */
class WatermarkTask extends ActionFrame {

    private static final int PARAM_WATERMARK = 13;
    private static final int PARAM_WATERMARK_TEXTURE = 1300;

    /**
     * One watermark at a time: a new one is uploaded into the previous texture.
     */
    private static int texture = -1;

    private final WTSDKBaseImpl sdk;
    private final Bitmap bitmap;
    private final float x, y, width, height;
    private boolean done = false;

    WatermarkTask(WTSDKBaseImpl sdk, Bitmap bitmap, float x, float y, float width, float height) {
        this.sdk = sdk;
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void execute(int timeout) {
        if (done) {
            return;
        }
        done = true;
        boolean success = false;
        if (!cancelled && bitmap != null && !bitmap.isRecycled()) {
            try {
                texture = GlTextureUtil.createTexture(bitmap, texture, false);
                NativeBridge.setParamFloats(PARAM_WATERMARK, x, y, width, height);
                NativeBridge.setParamString(PARAM_WATERMARK, PARAM_WATERMARK_TEXTURE, String.valueOf(texture));
                success = true;
            } catch (Exception e) {
                Logger.error("WTWatermark", "watermark upload failed: " + e.getMessage());
            }
        }
        onApplied(success);
        if (success) {
            sdk.taskQueue.request(RenderRequest.REDRAW);
        }
    }

    void onApplied(boolean success) {
    }

    @Override
    public boolean isDone() {
        return done || cancelled;
    }
}
