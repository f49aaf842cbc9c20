package com.brivivo.wutasdk.engine;

import com.brivivo.wutasdk.engine.event.FrameEvent;

/**
 * What the engine tells its owner, all on the engine thread with its GL context current.
 */
public interface EngineListener {

    /** The engine's context is up and its queue takes work. */
    void onQueueReady(TaskQueue queue);

    /** The display surface is bound at width x height. */
    void onSurfaceBound(Object surface, int width, int height);

    /** Renders for event; true when something was drawn that should be shown. */
    boolean onFrame(FrameEvent event);

    /** Rendering for event is over. */
    void onEvent(FrameEvent event);

    /** A requested frame could not be rendered: the engine has no usable surface. */
    void onFinish(FrameEvent event);

    /** The engine is tearing its context down; free what lives in it. */
    void onRelease();
}
