package com.brivivo.demo.wutasdk.camera;

import android.hardware.Camera;

/**
 * Camera events from WTCameraController, on its camera thread.
 */
public interface WTCameraListener {

    void onCameraOpened(Camera camera, int cameraId);

    void onCameraOpenFailed(boolean frontCamera);

    void onCameraClosed(boolean frontCamera);
}
