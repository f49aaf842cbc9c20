package com.brivivo.wutasdk.engine.task;

/**
 * A frame someone asked for; it is never dropped, and one that could not be drawn is reported.
 */
public final class RequestTask extends FrameTask {

    public RequestTask(int what) {
        super(what);
    }

    @Override
    public boolean isDroppable() {
        return false;
    }
}
