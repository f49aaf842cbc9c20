package com.brivivo.wutasdk;

import android.content.Context;
import android.hardware.Camera;

import com.brivivo.wutasdk.jni.NativeBridge;
import com.brivivo.wutasdk.util.Logger;
import com.brivivo.wutasdk.view.WTDisplayView;

/**
 * WTSDK.sdk: the camera-driven SDK. The engine runs from start or resume to pause; pausing tears
 * its GL contexts down and lets go of the display view, and the next resume builds them again.
 */
final class WTSDKImpl extends WTSDKBaseImpl implements WTSDK {

    /**
     * Whether the engine runs: from start (or the resume that follows a failed start) until
     * pause or destroy tears it down.
     */
    private boolean engineRunning = false;

    @Override
    void onStarted() {
        startEngine();
    }

    @Override
    void onResumed(Context ctx) {
        startEngine();
    }

    @Override
    void onPaused() {
        stopEngine();
    }

    @Override
    void onDestroyed() {
        stopEngine();
    }

    private synchronized void startEngine() {
        if (!engineRunning) {
            taskQueue.start();
            engineRunning = true;
        }
        taskQueue.resume();
    }

    private synchronized void stopEngine() {
        taskQueue.stop();
        if (engineRunning) {
            taskQueue.pause();
            engineRunning = false;
        }
    }

    @Override
    public void setDebug(boolean debug) {
        Logger.setDebug(debug);
    }

    @Override
    public void setBackgroundColor(float r, float g, float b, float a) {
        NativeBridge.setRgbaScale(r, g, b, a);
    }

    @Override
    public void updateDisplayView(WTDisplayView view) {
        taskQueue.setDisplayView(view);
    }

    @Override
    public boolean startPreview(Camera camera, int cameraId, RenderCallback callback) {
        return encodeManager.start(camera, cameraId, callback);
    }
}
