/*
 * Holds one process-wide camera configuration and copies it into a native parameter block.
 * configure reads facing, orientation and sizes from an opened Camera and sets its display
 * orientation. updatePreview instead overwrites facing, sensor orientation and preview size with
 * values it is given. Both recompute outputSize and end in updatePipe, which rewrites the
 * CameraPipe buffer and submits it through NativeBridge, so native code gets each change as soon
 * as it is made. The fields are plain and unsynchronized, so calls should come from one thread.
 */
package com.brivivo.wutasdk.camera.buffer;

import android.hardware.Camera;

import com.brivivo.wutasdk.NativeHub;
import com.brivivo.wutasdk.jni.NativeBridge;
import com.brivivo.wutasdk.jni.PipeCallback;
import com.brivivo.wutasdk.jni.camera.CameraPipe;
import com.brivivo.wutasdk.util.Size;

public final class CameraConfig implements PipeCallback {

    /**
     * Eagerly built singleton: the private constructor runs once at class load and registers the
     * instance with NativeHub.dispatcher as its PipeCallback.
     */
    public static final CameraConfig INSTANCE = new CameraConfig();

    private CameraConfig() {
        NativeHub.dispatcher.register(this);
    }

    private int cameraId = -1;
    private final Size previewSize = new Size(640, 480);
    /**
     * Starts as previewSize with its sides exchanged, which matches the result of a 90 or 270
     * rotation before any configure or updatePreview call.
     */
    private final Size outputSize = new Size(480, 640);
    private final Size pictureSize = new Size(640, 480);

    private boolean frontFacing = true;
    private int displayRotation = 0;
    private int sensorOrientation = 0;

    private final CameraPipe pipe = new CameraPipe();

    public final void updatePreview(boolean frontFacing, int previewWidth, int previewHeight, int sensorOrientation) {
        this.frontFacing = frontFacing;
        this.sensorOrientation = sensorOrientation;

        previewSize.set(previewWidth, previewHeight);

        // Here the exchange is keyed on the sensor orientation, while configure keys it on the
        // computed display rotation. Any other value, 0 and 180 included, keeps the preview's
        // orientation.
        switch (this.sensorOrientation) {
            case 90:
            case 270:
                outputSize.set(previewSize.swap());
                break;
            default:
                outputSize.set(previewSize);
        }

        updatePipe();
    }

    public final void configure(Camera camera, final int cameraId) {
        this.cameraId = cameraId;

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(this.cameraId, info);
        frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        sensorOrientation = info.orientation;

        // A front camera gets the rotation opposite to its sensor: 270 gives (360 - 270) % 360 =
        // 90, 90 gives 270, and 0 gives 360 % 360 = 0. A back camera keeps any orientation from 0
        // to 359, so 90 stays 90.
        if (frontFacing) {
            displayRotation = info.orientation % 360;
            displayRotation = (360 - displayRotation) % 360;
        } else {
            displayRotation = (info.orientation + 360) % 360;
        }

        camera.setDisplayOrientation(displayRotation);

        Camera.Parameters params = camera.getParameters();
        final Camera.Size previewSize = params.getPreviewSize();
        // A null size from the parameters keeps the previous value, which is 640x480 until
        // something sets it.
        if (previewSize != null) {
            this.previewSize.set(previewSize.width, previewSize.height);
        }
        final Camera.Size pictureSize = params.getPictureSize();
        if (pictureSize != null) {
            this.pictureSize.set(pictureSize.width, pictureSize.height);
        }

        switch (displayRotation) {
            case 90:
            case 270:
                outputSize.set(this.previewSize.swap());
                break;
            default:
                outputSize.set(this.previewSize);
        }

        updatePipe();
    }

    private void updatePipe() {
        // The x mirror follows facing, so front previews are flipped horizontally. The y mirror
        // and the trailing enabled flag are always false here, unlike CameraPipe's constructor,
        // which sets enabled to true.
        pipe.setParams(
                frontFacing,
                previewSize.width, previewSize.height,
                pictureSize.width, pictureSize.height,
                sensorOrientation,
                frontFacing,
                false,
                false
        );
        NativeBridge.submitParams(pipe.getParams());
    }

    public final int getOutputWidth() {
        return outputSize.width;
    }

    public final int getOutputHeight() {
        return outputSize.height;
    }

    /**
     * Submits the last block that was written again, unchanged; no field is reset.
     */
    @Override
    public final void release() {
        NativeBridge.submitParams(pipe.getParams());
    }
}
