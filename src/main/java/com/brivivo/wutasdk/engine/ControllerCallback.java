package com.brivivo.wutasdk.engine;

import com.brivivo.wutasdk.engine.task.FrameTask;

/**
 * Turns the main engine's hooks into the controller's work and its listener's events. Each
 * rendered frame first gives the pooled actions their slice.
 */
final class ControllerCallback implements RenderCallback {

    /** ms each pooled action may take per frame. */
    private static final int ACTION_BUDGET_MS = 10;

    private final EngineController controller;

    ControllerCallback(EngineController controller) {
        this.controller = controller;
    }

    @Override
    public void onStarted() {
        controller.config.onQueueReady(controller);
    }

    @Override
    public void onSurfaceCreated(Object surface, int width, int height) {
        controller.config.onSurfaceBound(surface, width, height);
    }

    @Override
    public boolean draw(FrameTask task) {
        controller.frameBuffer.runPending(ACTION_BUDGET_MS);
        return controller.config.onFrame(task);
    }

    @Override
    public void onFinished(FrameTask task) {
        controller.config.onEvent(task);
    }

    @Override
    public void onSkipped(FrameTask task) {
        controller.config.onFinish(task);
    }

    /**
     * Marks the controller DESTROYED so start may run again.
     */
    @Override
    public void onRelease() {
        if (controller.state == EngineState.DESTROYED) {
            return;
        }
        controller.frameBuffer.clear();
        controller.config.onRelease();
        controller.surfaceEngine.release();
        controller.state = EngineState.DESTROYED;
    }
}
