package com.brivivo.wutasdk;

/**
 * An ImageTexture's load states.
 */
final class LoadState {

    /** Nothing decoded or uploaded. */
    static final int UNLOADED = 0;
    /** A bitmap is held, not yet uploaded. */
    static final int DECODED = 1;
    /** Uploaded, or failed for good. */
    static final int READY = 2;

    private LoadState() {
    }
}
