package com.brivivo.wutasdk.engine;

import com.brivivo.wutasdk.util.Logger;

/**
 * The engine thread's part of start: binds the context there and opens the queue.
 */
final class StartRunnable implements Runnable {

    private final MainEngine engine;

    StartRunnable(MainEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        if (engine.renderer.bind(engine.nativeBridge)) {
            engine.textureCache.onStarted();
        } else {
            Logger.error("WTMainEngineImpl", "Engine context could not be made current");
        }
    }
}
