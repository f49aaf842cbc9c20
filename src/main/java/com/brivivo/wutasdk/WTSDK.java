package com.brivivo.wutasdk;

import android.hardware.Camera;

import com.brivivo.wutasdk.view.WTDisplayView;

/**
 * The beauty SDK. sdk is the single instance; it is built (with its engine threads) the first
 * time it is read, so code that never reads it, as with the SDK off, starts nothing.
 */
public interface WTSDK extends WTSDKBase, WTSDKLifeCycle {

    WTSDK sdk = new WTSDKImpl();

    void setDebug(boolean debug);

    /** Colour, 0..1 per channel, behind the rendered frame. */
    void setBackgroundColor(float r, float g, float b, float a);

    /** Shows the rendered frames in view, replacing the previous view. */
    void updateDisplayView(WTDisplayView view);

    /**
     * Starts the camera's preview through the renderer. callback hears of each frame given to
     * the encode surfaces. Returns false when the preview could not start.
     */
    boolean startPreview(Camera camera, int cameraId, RenderCallback callback);
}
