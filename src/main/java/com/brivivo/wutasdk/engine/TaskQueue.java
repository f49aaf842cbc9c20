package com.brivivo.wutasdk.engine;

import com.brivivo.wutasdk.engine.frame.ActionFrame;
import com.brivivo.wutasdk.view.WTDisplayView;

/**
 * The engine's control: its lifecycle, its frame driver and its queue of actions. The
 * RenderEngine calls are made of these.
 */
public interface TaskQueue extends RenderEngine {

    void start();

    /** Stops the driver and tears the GL contexts down; start builds them again. */
    void pause();

    void resume();

    /** Parks the driver and lets go of the display view. */
    void stop();

    void setMode(int mode);

    void setFps(int mode, int fps);

    void submitFrame(int what, boolean isRequest);

    void addFrame(ActionFrame frame);

    void removeFrame(ActionFrame frame);

    void setDisplayView(WTDisplayView view);

    EngineTimer getTimer();

    SurfaceController getSurfaceEngine();

    /** Queues task to run on the engine thread. */
    default void post(ActionFrame task) {
        addFrame(task);
    }

    @Override
    default void addTask(ActionFrame task) {
        addFrame(task);
    }

    @Override
    default void removeTask(ActionFrame task) {
        removeFrame(task);
    }

    @Override
    default void request(RenderRequest request) {
        submitFrame(request.what, true);
    }

    @Override
    default void sendMessage(int what, boolean required) {
        submitFrame(what, required);
    }

    @Override
    default SubEngine getSubEngine() {
        return getTimer();
    }

    @Override
    default RenderContext getRenderContext() {
        return new RenderContext(getSurfaceEngine());
    }
}
