/*
 * Runs on the engine's handler thread and tears down GL state while holding the MainEngine
 * monitor, then wakes the thread waiting in MainEngine.destroy.
 */
package com.brivivo.wutasdk.engine;

final class DestroyRunnable implements Runnable {

    private MainEngine engine;

    DestroyRunnable(MainEngine engineimpl) {
        engine = engineimpl;
    }

    @Override
    public void run() {
        synchronized (engine) {
            try {
                // If any step throws, notifyAll below still runs, so destroy does not wait out its
                // full timeout.
                engine.renderer.bind(engine.nativeBridge);
                engine.textureCache.onRelease();
                engine.nativeBridge.releaseSurface();
                engine.renderer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            engine.notifyAll();
        }
    }
}
