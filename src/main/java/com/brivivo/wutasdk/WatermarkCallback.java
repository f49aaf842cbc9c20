package com.brivivo.wutasdk;

/**
 * Told, on the engine thread, whether a watermark reached the renderer.
 */
public interface WatermarkCallback {

    void onWatermarkApplied(boolean success);
}
