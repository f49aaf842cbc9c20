package com.brivivo.wutasdk.engine;

/**
 * A GL context sharing the engine's objects, for a thread of its own (the camera's).
 */
public interface SubEngine {

    /** Makes the context current on the calling thread; false when it cannot. */
    boolean makeCurrent();

    /** Leaves the calling thread with no current context. */
    void releaseCurrent();
}
