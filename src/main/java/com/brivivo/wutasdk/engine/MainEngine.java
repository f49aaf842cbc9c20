/*
 * Owns the main EGL renderer and a dedicated HandlerThread, and turns calls made on other threads
 * into runnables posted to that thread. render appends tasks to renderQueue, and RenderRunnable
 * takes one task from it on each run. Start, teardown, and surface creation and removal are posted
 * to the same thread. The object's own monitor serialises these entry points, and it is also the
 * monitor that destroy waits on and DestroyRunnable notifies.
 */
package com.brivivo.wutasdk.engine;

import android.os.Handler;
import android.os.HandlerThread;

import com.brivivo.wutasdk.engine.gl.ContextType;
import com.brivivo.wutasdk.engine.gl.EglRenderer;
import com.brivivo.wutasdk.engine.task.FrameTask;
import com.brivivo.wutasdk.jni.NativeBridge;
import com.brivivo.wutasdk.util.Logger;

import java.util.ArrayDeque;
import java.util.Deque;

final class MainEngine implements EngineCore {

    /**
     * Shared with RenderRunnable on the handler thread; every access locks the deque itself.
     */
    final Deque renderQueue = new ArrayDeque();

    private final Runnable releaseTask = new DestroyRunnable(this);
    private final Runnable renderTask = new RenderRunnable(this);
    final RenderCallback textureCache;
    private final Handler handler;
    private final HandlerThread thread;

    final EglRenderer renderer;
    final NativeBridge nativeBridge;

    MainEngine(RenderCallback pcallback) {
        textureCache = pcallback;
        renderer = new EglRenderer("WTMainEngineImpl", ContextType.MAIN);
        thread = new HandlerThread((new StringBuilder("WTEngine_")).append(System.currentTimeMillis()).toString(), -2);
        thread.start();
        handler = new Handler(thread.getLooper());
        nativeBridge = new NativeBridge();
    }

    public final void start() {
        if (renderer.isStarted())
            Logger.warn("WTMainEngineImpl", "Engine has been started......");
        else {
            Logger.info("WTMainEngineImpl", "---------------------- WTMainEngine start ----------------------");
            // init(null) creates the main context without a shared one; SurfaceEngine later
            // initialises its renderer against this renderer.
            renderer.init(null);
            handler.post(new StartRunnable(this));
        }
    }

    @Override
    public void render(FrameTask task, boolean flag) {
        synchronized (this) {
            if (!renderer.isStarted())
                Logger.error("WTMainEngineImpl", "Engine not initialize! Can't render!");
            else {
                synchronized (renderQueue) {
                    // Once 1000 tasks are waiting, the whole backlog is dropped before the new
                    // task is added, so the queue never holds more than 1000.
                    if (renderQueue.size() >= 1000)
                        renderQueue.clear();
                    renderQueue.add(task);
                }
                // With flag true each task gets its own post, one poll per run. With flag false,
                // earlier pending posts are removed so only one run is pending, and the remaining
                // tasks stay in renderQueue for later runs.
                if (flag)
                    handler.post(renderTask);
                else {
                    handler.removeCallbacks(renderTask);
                    handler.post(renderTask);
                }
            }
        }
    }

    @Override
    public void removeTexture(Object obj) {
        synchronized (this) {
            handler.post(new RemoveSurfaceRunnable(this, obj));
        }
    }

    @Override
    public void createSurface(Object obj, int width, int height) {
        synchronized (this) {
            handler.post(new CreateSurfaceRunnable(this, obj, width, height));
        }
    }

    public EglRenderer getRenderer() {
        return renderer;
    }

    public void destroy() {
        synchronized (this) {
            // wait releases this monitor so DestroyRunnable can take it. The log below runs after
            // its notifyAll or after 2000 ms, whichever comes first, whether or not teardown
            // finished.
            handler.post(releaseTask);
            try {
                wait(2000L);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
            Logger.error("WTMainEngineImpl", "---------------------- WTMainEngine destroyed -----------------------");
        }
    }
}
