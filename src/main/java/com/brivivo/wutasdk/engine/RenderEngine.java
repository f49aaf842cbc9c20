package com.brivivo.wutasdk.engine;

import com.brivivo.wutasdk.engine.frame.ActionFrame;

/**
 * The engine as the camera preview and the stickers use it.
 */
public interface RenderEngine {

    SubEngine getSubEngine();

    RenderContext getRenderContext();

    void request(RenderRequest request);

    /**
     * Renders a frame for message what; a required one is never dropped.
     */
    void sendMessage(int what, boolean required);

    void addTask(ActionFrame task);

    /** Removes and releases every queued task equal to task. */
    void removeTask(ActionFrame task);
}
