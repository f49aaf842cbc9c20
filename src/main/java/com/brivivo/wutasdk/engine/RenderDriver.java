/*
 * Drives MainEngine from its own thread in one of two modes, guarded by a shared lock. In
 * ON_DEMAND mode the thread sleeps until enqueue, resume or configure wakes it, then hands every
 * queued task to the listener. In FIXED_RATE mode it wakes every 1000/fps milliseconds and renders
 * one task, or idleFrame when the queue is empty. The state field moves between RUNNING, PAUSED
 * and STOPPED. STOPPED ends the loop, and stop then resets mode and fps so the next thread starts
 * in ON_DEMAND at 25.
 */
package com.brivivo.wutasdk.engine;

import com.brivivo.wutasdk.engine.task.FrameTask;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

final class RenderDriver implements FrameDriver, Runnable {

    private final EngineCore listener;
    private final Deque queue;
    private final FrameTask idleFrame;
    /**
     * Static, so every RenderDriver instance shares one lock and a notifyAll can wake any of their
     * threads.
     */
    private static final Object lock = new Object();

    private int state;
    private int fps;
    private int mode;
    private int pendingFps;
    private int pendingMode;
    private Thread thread;

    RenderDriver(EngineCore mainenginecore) {
        state = DriverState.STOPPED;
        fps = 25;
        mode = DriveMode.ON_DEMAND;
        pendingFps = 25;
        pendingMode = DriveMode.ON_DEMAND;
        queue = new ArrayDeque();
        listener = mainenginecore;
        // Rendered in fixed-rate mode whenever the queue holds no task.
        idleFrame = new IdleFrameTask(this, -1048375);
    }
    /**
     * The thread is created lazily. After stop it is recreated on the next start, resume or
     * configure. The state is set before the thread starts, so it never sees the old STOPPED.
     */
    private void ensureThread() {
        if (thread == null) {
            thread = new Thread(this, (new StringBuilder("WTDriver_")).append(System.currentTimeMillis()).toString());
            state = DriverState.RUNNING;
            thread.start();
        }
    }

    @Override
    public void start() {
        ensureThread();
    }

    @Override
    public void setMode(int mode) {
        // Always passes 25 fps; configure still turns mode 0 into ON_DEMAND with fps 0.
        configure(mode, 25);
    }

    @Override
    public synchronized void configure(int mode, int fps) {
        int implfps = fps;
        int implmode = mode;
        ensureThread();
        // A non-positive fps or mode 0 means on demand with fps 0. For example
        // configure(FIXED_RATE, 0) becomes ON_DEMAND, which also keeps run from dividing 1000 by
        // zero.
        if (implfps <= 0 || implmode == 0) {
            implfps = 0;
            implmode = DriveMode.ON_DEMAND;
        }
        if (state == DriverState.STOPPED) {
            this.mode = implmode;
            this.fps = implfps;
        } else {
            // The values are copied straight into fps and mode under the lock, and notifyAll ends
            // a wait made in the old mode so the next pass uses the new one.
            synchronized (lock) {
                pendingFps = implfps;
                pendingMode = implmode;
                this.fps = pendingFps;
                this.mode = pendingMode;
                lock.notifyAll();
            }
        }
    }

    @Override
    public void enqueue(FrameTask frameTask) {
        synchronized (lock) {
            // In ON_DEMAND mode every task is kept, and any state other than PAUSED becomes
            // RUNNING with the thread woken.
            if (mode == DriveMode.ON_DEMAND) {
                queue.addLast(frameTask);
                if (state != DriverState.PAUSED) {
                    state = DriverState.RUNNING;
                    lock.notifyAll();
                }
            } else {
                // In FIXED_RATE mode, queued droppable tasks are discarded before the new one is
                // appended. For example, a queue of [A droppable, B not] plus C becomes [B, C]. No
                // notify is needed here because the timed wait ends by itself.
                try {
                    Iterator iterator = queue.iterator();
                    while (iterator.hasNext()) {
                        if (((FrameTask)iterator.next()).isDroppable())
                            iterator.remove();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                queue.addLast(frameTask);
            }
        }
    }


    @Override
    public void resume() {
        ensureThread();
        synchronized (lock) {
            // Only PAUSED becomes RUNNING; notifyAll still runs so an ON_DEMAND wait rechecks the
            // queue.
            if (state == DriverState.PAUSED)
                state = DriverState.RUNNING;
            lock.notifyAll();
        }
    }

    @Override
    public void pause() {
        synchronized (lock) {
            // Only a RUNNING driver is paused; the loop sees PAUSED at the end of its current pass
            // and waits on the lock until woken.
            if (state == DriverState.RUNNING) {
                state = DriverState.PAUSED;
                lock.notifyAll();
            }
        }
    }

    @Override
    public void stop() {
        synchronized (lock) {
            // Setting STOPPED and notifying wakes either wait so the loop returns; join waits at
            // most 1000 ms, and the reference is dropped after that either way.
            state = DriverState.STOPPED;
            lock.notifyAll();
        }
        try {
            if (thread != null)
                thread.join(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        thread = null;
        state = DriverState.STOPPED;
        // Resets so the next ensureThread starts in ON_DEMAND at 25 fps; pendingFps and
        // pendingMode keep their last values.
        mode = DriveMode.ON_DEMAND;
        fps = 25;
    }

    @Override
    public void run() {
        while (true) {
            synchronized (lock) {
                switch (mode) {
                    case DriveMode.ON_DEMAND:
                        // Waits only when nothing is queued; any wake-up falls through to the
                        // state and mode check below.
                        if (queue.isEmpty()) {
                            try {
                                lock.wait();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }

                        // Mode is checked again because configure may switch it during the wait.
                        // The whole queue is drained while the lock is held, so enqueue blocks
                        // until these render calls return.
                        if (state == DriverState.RUNNING && mode == DriveMode.ON_DEMAND) {
                            do {
                                FrameTask task = (FrameTask) queue.pollFirst();
                                if (task == null)
                                    break;
                                listener.render(task, true);
                            } while (true);
                        }
                        break;
                    case DriveMode.FIXED_RATE:
                        try {
                            // 1000/fps is integer division: fps 25 waits up to 40 ms and fps 30
                            // about 33 ms. An fps above 1000 gives 0, which waits until notified.
                            lock.wait(1000 / fps);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        if (state == DriverState.RUNNING && mode == DriveMode.FIXED_RATE) {
                            FrameTask task = (FrameTask) queue.pollFirst();
                            if (task == null) {
                                task = idleFrame;
                            }
                            // false makes MainEngine replace any pending render post with this
                            // one.
                            listener.render(task, false);
                        }
                        break;
                }
                // A pause takes effect only after the current pass; after waking, the STOPPED
                // check below lets stop end a paused loop.
                if (state == DriverState.PAUSED) {
                    try {
                        lock.wait();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                if (state == DriverState.STOPPED)
                    return;
            }
        }
    }

}
