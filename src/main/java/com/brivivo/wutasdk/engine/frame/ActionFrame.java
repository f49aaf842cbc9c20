package com.brivivo.wutasdk.engine.frame;

/**
 * Work done on the engine thread, a slice per rendered frame, until it is done. Posted through
 * the engine's frame pool.
 */
public abstract class ActionFrame {

    protected boolean cancelled = false;

    /**
     * Does the next slice of the work, within about timeout ms.
     */
    public abstract void execute(int timeout);

    public abstract boolean isDone();

    /**
     * Called once the action leaves the pool, done or not; an unfinished action is cancelled.
     */
    public void release() {
        cancelled = true;
    }
}
