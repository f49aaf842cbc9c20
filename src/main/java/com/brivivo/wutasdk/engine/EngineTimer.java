package com.brivivo.wutasdk.engine;

import com.brivivo.wutasdk.engine.gl.ContextType;
import com.brivivo.wutasdk.engine.gl.EglRenderer;
import com.brivivo.wutasdk.jni.NativeBridge;

/**
 * The engine's sub context: attached to the main renderer when the engine starts, so the camera
 * thread can draw camera frames into textures the engine thread reads. Released when the engine
 * is torn down.
 */
public final class EngineTimer implements SubEngine {

    private final EglRenderer renderer = new EglRenderer("WTSubEngine", ContextType.SUB);
    private final NativeBridge placeholder = new NativeBridge();

    void attach(EglRenderer main) {
        renderer.init(main);
    }

    void release() {
        renderer.release();
        placeholder.releaseSurface();
    }

    @Override
    public boolean makeCurrent() {
        return renderer.bind(placeholder);
    }

    @Override
    public void releaseCurrent() {
        renderer.releaseCurrent();
    }
}
