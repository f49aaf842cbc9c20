package com.brivivo.wutasdk.engine;

/**
 * Draws one frame into the surface current on the surface engine's thread.
 */
public interface FrameFiller {

    boolean fill();
}
