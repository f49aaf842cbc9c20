package com.brivivo.wutasdk.engine;

import com.brivivo.wutasdk.engine.task.FrameTask;

/**
 * The engine thread as the driver and the display bridge post to it.
 */
interface EngineCore {

    /** Queues task; onDemand posts a run per task, otherwise one pending run is kept. */
    void render(FrameTask task, boolean onDemand);

    void createSurface(Object surface, int width, int height);

    void removeTexture(Object surface);
}
