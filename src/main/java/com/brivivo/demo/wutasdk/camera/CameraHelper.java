package com.brivivo.demo.wutasdk.camera;

import android.hardware.Camera;

/**
 * Finds cameras by facing.
 */
final class CameraHelper {

    private CameraHelper() {
    }

    /**
     * The first camera with the facing, or camera 0 when none has it.
     */
    static int getCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return 0;
    }

    /**
     * The facing when a camera has it, otherwise the facing of the first camera. With no camera
     * at all the facing is kept, and opening it fails later.
     */
    static int checkAndGetAvailableFacing(int facing) {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return facing;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < count; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return facing;
            }
        }
        Camera.getCameraInfo(0, info);
        return info.facing;
    }
}
