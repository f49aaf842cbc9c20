package com.brivivo.wutasdk.jni;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * A block of ints handed to native code. The ints live in direct memory in the platform's byte
 * order, so native code reads them in place; it always reads from slot 0.
 */
public final class NativeParams {

    public final IntBuffer values;

    public NativeParams(int size) {
        values = ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
    }
}
