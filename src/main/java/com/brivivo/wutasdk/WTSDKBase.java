/*
 * Groups the calls that change what the renderer draws (watermark, face adjustments, image style,
 * sticker, render rate, all effects at once) with those that take frames out of it: encode
 * surfaces and RGBA to I420 conversion.
 */
package com.brivivo.wutasdk;

import android.graphics.Bitmap;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * The effect and output calls of the SDK.
 */
public interface WTSDKBase {

    void addWatermark(Bitmap bitmap, float x, float y, float width, float height);

    /**
     * Same as the first form, but callback hears whether the watermark reached the renderer.
     */
    void addWatermark(Bitmap bitmap, float x, float y, float width, float height, WatermarkCallback callback);

    /**
     * Converts an RGBA frame (buffer, rowBytes apart) into I420 bytes at data[offset].
     */
    void colorToI420(ByteBuffer buffer, int rowBytes, byte[] data, int offset, int width, int height);

    void getFaceArgDefaultValues(Map<FaceType, Integer> map);

    void registerEncodeSurface(Surface surface, int width, int height);

    /**
     * Called with a surface given to registerEncodeSurface, to stop it receiving frames.
     */
    void unregisterEncodeSurface(Surface surface);

    void resetFaceValues();

    void setAllEffectsEnable(boolean enabled);

    void setFaceArg(FaceType faceType, int value);

    void setImageStyle(String style);

    void setImageStyleAlpha(int alpha);

    void setImageStyleEnable(boolean enabled);

    void setRenderFPS(int fps);

    void setSticker(String config, String path);

    void setStickerEnable(boolean enabled);
}
