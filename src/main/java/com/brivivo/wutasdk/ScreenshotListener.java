package com.brivivo.wutasdk;

import android.graphics.Bitmap;

/**
 * Receives a screenshot of the next rendered frame, on the engine thread.
 */
public interface ScreenshotListener {

    void onScreenshot(Bitmap bitmap);
}
