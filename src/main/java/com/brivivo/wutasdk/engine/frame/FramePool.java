package com.brivivo.wutasdk.engine.frame;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions waiting on the engine thread, at most capacity of them: adding one more releases
 * the oldest.
 */
public final class FramePool {

    private final int capacity;
    private final List<ActionFrame> frames = new ArrayList<>();

    public FramePool(int capacity) {
        this.capacity = capacity;
    }

    public void add(ActionFrame frame) {
        ActionFrame dropped = null;
        synchronized (frames) {
            frames.add(frame);
            if (frames.size() > capacity) {
                dropped = frames.remove(0);
            }
        }
        if (dropped != null) {
            dropped.release();
        }
    }

    /**
     * Removes and releases every pooled action equal to frame.
     */
    public void remove(ActionFrame frame) {
        List<ActionFrame> removed = new ArrayList<>();
        synchronized (frames) {
            for (int i = frames.size() - 1; i >= 0; i--) {
                if (frame.equals(frames.get(i))) {
                    removed.add(frames.remove(i));
                }
            }
        }
        for (ActionFrame f : removed) {
            f.release();
        }
    }

    /**
     * Gives each action one slice of timeout ms, in the order they were added; finished ones are
     * removed and released. Runs on the engine thread.
     */
    public void runPending(int timeout) {
        List<ActionFrame> pending;
        synchronized (frames) {
            if (frames.isEmpty()) {
                return;
            }
            pending = new ArrayList<>(frames);
        }
        for (ActionFrame frame : pending) {
            boolean failed = false;
            try {
                if (!frame.isDone()) {
                    frame.execute(timeout);
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            if (failed || frame.isDone()) {
                boolean owned = false;
                synchronized (frames) {
                    // By identity: an action's equals may match others of its kind.
                    for (int i = 0; i < frames.size(); i++) {
                        if (frames.get(i) == frame) {
                            frames.remove(i);
                            owned = true;
                            break;
                        }
                    }
                }
                if (owned) {
                    frame.release();
                }
            }
        }
    }

    /**
     * Releases every pooled action.
     */
    public void clear() {
        List<ActionFrame> all;
        synchronized (frames) {
            all = new ArrayList<>(frames);
            frames.clear();
        }
        for (ActionFrame frame : all) {
            frame.release();
        }
    }
}
