package com.brivivo.wutasdk.engine;

import com.brivivo.wutasdk.engine.task.FrameTask;

/**
 * Feeds frame tasks to the engine from a thread of its own.
 */
interface FrameDriver {

    /** How frames are driven. */
    interface DriveMode {
        /** Render each task as it is queued. */
        int ON_DEMAND = 1;
        /** Render one task (or an idle frame) per tick at the set fps. */
        int FIXED_RATE = 2;
    }

    interface DriverState {
        int STOPPED = 0;
        int RUNNING = 1;
        int PAUSED = 2;
    }

    void start();

    void setMode(int mode);

    void configure(int mode, int fps);

    void enqueue(FrameTask task);

    void resume();

    void pause();

    void stop();
}
