/*
 * Gathers device orientation and display rotation into an OrientationParams and sends it to native
 * code. The singleton registers itself with NativeHub as a PipeCallback, and pushOrientation packs
 * the current slot values and passes them to NativeBridge.readParams. start creates a
 * DeviceOrientationListener once and enables it again on later calls, while stop only disables it.
 * Errors in start and stop are printed and swallowed.
 */
package com.brivivo.wutasdk.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.brivivo.wutasdk.NativeHub;
import com.brivivo.wutasdk.jni.NativeBridge;
import com.brivivo.wutasdk.jni.PipeCallback;
import com.brivivo.wutasdk.jni.camera.OrientationParams;

public final class OrientationHelper
        implements PipeCallback {

    public static final OrientationHelper INSTANCE = new OrientationHelper();

    int displayRotation = 0;
    int orientation = 0;
    private OrientationEventListener listener;
    final OrientationParams orientationSink = new OrientationParams();

    private OrientationHelper() {
        NativeHub.INSTANCE.register(this);
    }

    /**
     * Converts a Surface.ROTATION_* constant to degrees, e.g. ROTATION_90 gives 90; a non-Activity
     * context or a failure gives 0.
     */
    private static int getDisplayRotation(Context ctx) {
        int displayRotation = 0;
        if(ctx instanceof Activity) {
            try {
                int surfaceRotation = ((Activity) ctx).getWindowManager().getDefaultDisplay().getRotation();
                switch (surfaceRotation) {
                    case Surface.ROTATION_0: displayRotation = 0;break;
                    case Surface.ROTATION_90: displayRotation = 90;break;
                    case Surface.ROTATION_180: displayRotation = 180;break;
                    case Surface.ROTATION_270: displayRotation = 270;break;
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return displayRotation;
    }

    public final void stop() {
        try {
            if(listener != null) {
                listener.disable();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void start(Context ctx) {
        try {
            if(listener == null) {
                listener = new DeviceOrientationListener(this, ctx, SensorManager.SENSOR_DELAY_UI);
            }

            // If the sensor can't detect orientation, slots 0 and 1 get fixed zero values; slot 2
            // gets the display rotation in either case.
            if(listener.canDetectOrientation()) {
                listener.enable();
            }else {
                this.orientation = 0;
                this.displayRotation = 0;
                orientationSink.set(0, orientation);
                orientationSink.set(1, displayRotation);
            }

            int rotation = getDisplayRotation(ctx);
            orientationSink.set(2, rotation);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pushOrientation() {
        // Sends whatever values the slots last held; nothing is read fresh here.
        NativeBridge.readParams(orientationSink.pack());
    }
}
