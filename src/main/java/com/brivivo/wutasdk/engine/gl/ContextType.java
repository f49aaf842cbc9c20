package com.brivivo.wutasdk.engine.gl;

/**
 * What an EGL context is for. SURFACE contexts draw into encoder surfaces, so they need a
 * recordable config.
 */
public enum ContextType {
    /** The engine thread's context; draws to the display view. */
    MAIN,
    /** The surface engine's context; draws to the encode surfaces. */
    SURFACE,
    /** The camera thread's context, for the camera texture. */
    SUB
}
