/*
 * Adds a caller's callback to a watermark task, telling it whether the upload succeeded; with a
 * null callback the outcome is dropped.
 */
package com.brivivo.wutasdk;

import android.graphics.Bitmap;

/**
 * A watermark task that reports its outcome.
 */
final class WatermarkCallbackTask extends WatermarkTask {

    private final WatermarkCallback callback;

    WatermarkCallbackTask(WTSDKBaseImpl sdk, Bitmap bitmap, float x, float y, float width, float height,
                          WatermarkCallback callback) {
        super(sdk, bitmap, x, y, width, height);
        this.callback = callback;
    }

    /**
     * Runs from the parent's execute after every attempt, whether it succeeded or failed.
     */
    @Override
    void onApplied(boolean success) {
        if (callback != null) {
            callback.onWatermarkApplied(success);
        }
    }
}
