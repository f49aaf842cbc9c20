package com.brivivo.wutasdk.engine.task;

import com.brivivo.wutasdk.engine.event.FrameEvent;

/**
 * One frame the driver asks the engine to render. A plain frame task is droppable: a newer one
 * makes it redundant.
 */
public class FrameTask extends FrameEvent {

    public FrameTask(int what) {
        super(what);
    }

    public boolean isDroppable() {
        return true;
    }
}
