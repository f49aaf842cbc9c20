package com.brivivo.wutasdk.jni.camera;

import com.brivivo.wutasdk.jni.NativeParams;

import java.nio.Buffer;

/**
 * Three orientation slots: 0 the device angle, 1 that angle rounded to a quarter turn, 2 the
 * display rotation. set only records a value; pack writes them all into the block sent to
 * native code.
 */
public final class OrientationParams {

    private final int[] slots = new int[3];
    private final NativeParams params = new NativeParams(3);

    public synchronized void set(int slot, int value) {
        slots[slot] = value;
    }

    public synchronized NativeParams pack() {
        ((Buffer) params.values).position(0);
        params.values.put(slots);
        ((Buffer) params.values).position(0);
        return params;
    }
}
