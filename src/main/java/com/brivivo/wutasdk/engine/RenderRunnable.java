/*
 * Runs once per post on the MainEngine handler thread and takes one task from renderQueue. When
 * the renderer is ready it draws the task and swaps only if draw returns true. Otherwise it tries
 * to bind the renderer first and then draws without swapping. A task that is neither drawn nor
 * bound is reported through onSkipped unless it is droppable.
 */
package com.brivivo.wutasdk.engine;

import com.brivivo.wutasdk.engine.task.FrameTask;
import com.brivivo.wutasdk.util.FPSMeter;

final class RenderRunnable implements Runnable {

    private MainEngine engine;

    RenderRunnable(MainEngine engineimpl) {
        engine = engineimpl;
    }

    @Override
    public void run() {
        FrameTask drawtagetx;
        synchronized (engine.renderQueue) {
            drawtagetx = (FrameTask)engine.renderQueue.poll();
        }
        if(drawtagetx != null) {
            FPSMeter.meter("EngineCore");

            if(engine.renderer.isReady()) {
                if(engine.textureCache.draw(drawtagetx)) {
                    engine.renderer.swap();
                }
                engine.textureCache.onFinished(drawtagetx);
                drawtagetx = null;
            } else if(engine.renderer.bind(engine.nativeBridge)) {
                engine.textureCache.draw(drawtagetx);
                engine.textureCache.onFinished(drawtagetx);
                drawtagetx = null;
            }
            if(drawtagetx != null && !drawtagetx.isDroppable()) {
                engine.textureCache.onSkipped(drawtagetx);
            }
        }
    }
}
