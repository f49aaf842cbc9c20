/*
 * Shares the device's light sensor among any number of listeners. The first addListener registers
 * one SensorEventListener with the system. Each reading is saved in a static value and passed to
 * every registered listener in the order they were added. Removing the last listener unregisters
 * from the system. The instance is created lazily as a singleton.
 */
package com.pelvonor.chat;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

public class LKSensorManager {

    private static LKSensorManager lksensorManager;

    private SensorManager sensorManager;

    private Sensor sensor;

    /**
     * Latest light reading, available through getValue without registering; it is 0.0 until the
     * first event and keeps its last value after unregistering.
     */
    private static float value = 0.0f;

    private ArrayList<SensorListener> all_listeners;

    public static LKSensorManager getInstance() {
        if (lksensorManager == null)
            lksensorManager = new LKSensorManager();
        return lksensorManager;
    }

    public static float getValue() {
        return value;
    }

    public interface SensorListener {
        void onSensorChanged(float light_Value);
    }

    public void addListener(SensorListener sensorListener) {
        if (all_listeners == null)
            all_listeners = new ArrayList<>();

        // A non-null sensorManager marks the system listener as registered; removeListener sets it
        // back to null so a later add registers again.
        if (sensorManager == null) {
            sensorManager = (SensorManager) MyApplication.applicationContext.getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // Duplicates are ignored, so each listener gets one callback per event.
        if (!all_listeners.contains(sensorListener))
            all_listeners.add(sensorListener);
    }

    public void removeListener(SensorListener sensorListener) {
        if (all_listeners != null && all_listeners.contains(sensorListener))
            all_listeners.remove(sensorListener);
        // Unregisters whenever the list ends up empty, even if the listener being removed was
        // never added.
        if (sensorManager != null && (all_listeners == null || all_listeners.isEmpty())) {
            sensorManager.unregisterListener(listener);
            sensorManager = null;
        }
    }

    private SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // For a light sensor, values[0] is the ambient light level.
            value = event.values[0];
            if (all_listeners != null) {
                for (int i = 0; i < all_listeners.size(); i++) {
                    SensorListener sensorListener = all_listeners.get(i);
                    if (sensorListener != null)
                        sensorListener.onSensorChanged(value);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
}
