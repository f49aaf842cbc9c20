package com.brivivo.wutasdk.jni.pipe;

import com.brivivo.wutasdk.jni.NativeParams;

import java.nio.IntBuffer;

/**
 * A pipe's parameter block: subclasses write their ints into data, and getParams is what
 * NativeBridge.submitParams sends.
 */
public abstract class PipeBase {

    private final NativeParams params;
    protected final IntBuffer data;

    protected PipeBase(int size) {
        params = new NativeParams(size);
        data = params.values;
    }

    public final NativeParams getParams() {
        return params;
    }
}
