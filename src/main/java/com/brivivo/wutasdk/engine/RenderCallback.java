package com.brivivo.wutasdk.engine;

import com.brivivo.wutasdk.engine.task.FrameTask;

/**
 * The main engine's hooks, called on its thread with its context current.
 */
interface RenderCallback {

    void onStarted();

    void onSurfaceCreated(Object surface, int width, int height);

    /** True when the frame should be swapped onto the display. */
    boolean draw(FrameTask task);

    void onFinished(FrameTask task);

    /** A non-droppable task could not be drawn. */
    void onSkipped(FrameTask task);

    void onRelease();
}
