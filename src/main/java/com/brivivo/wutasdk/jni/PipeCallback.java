package com.brivivo.wutasdk.jni;

/**
 * A Java source of native parameters, registered with NativeHub. When a native session is
 * entered the hub calls release and then pushOrientation on every pipe; each pipe overrides the
 * step it has something for.
 */
public interface PipeCallback {

    /**
     * Hands the pipe's kept parameter block to native code again.
     */
    default void release() {
    }

    /**
     * Pushes the pipe's live orientation values to native code.
     */
    default void pushOrientation() {
    }
}
