package com.brivivo.wutasdk.camera;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows the device angle into OrientationHelper's slots 0 (the angle) and 1 (the angle
 * rounded to a quarter turn); a new quarter turn is pushed to native code at once.
 */
final class DeviceOrientationListener extends OrientationEventListener {

    private final OrientationHelper helper;

    DeviceOrientationListener(OrientationHelper helper, Context context, int rate) {
        super(context, rate);
        this.helper = helper;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        // 44 rounds to 0, 45 to 90, 315 to 0.
        int quarter = ((degrees + 45) / 90 * 90) % 360;
        helper.orientation = degrees;
        helper.orientationSink.set(0, degrees);
        if (quarter != helper.displayRotation) {
            helper.displayRotation = quarter;
            helper.orientationSink.set(1, quarter);
            helper.pushOrientation();
        }
    }
}
