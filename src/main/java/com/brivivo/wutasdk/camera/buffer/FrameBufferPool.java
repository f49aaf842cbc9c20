/*
 * Cycles five FrameBuffers through three queues: free, ready (filled and waiting for a consumer)
 * and busy (handed to a consumer). The producer calls acquire, fills the buffer, then calls
 * submit. The consumer calls takeReady, uses the buffer, then calls giveBack. Every method locks
 * on the pool instance, so producer and consumer threads can share it.
 */
package com.brivivo.wutasdk.camera.buffer;

import com.brivivo.wutasdk.util.Logger;

import java.util.ArrayDeque;
import java.util.Deque;

public final class FrameBufferPool {

    private static final int FRAME_COUNT = 5;

    private final Deque<FrameBuffer> freeBuffers = new ArrayDeque<>();
    private final Deque<FrameBuffer> readyBuffers = new ArrayDeque<>();
    private final Deque<FrameBuffer> busyBuffers = new ArrayDeque<>();

    public FrameBufferPool() {
        for (int i = 0; i < FRAME_COUNT; i++) {
            freeBuffers.add(new FrameBuffer(i));
        }
    }

    // Takes a free buffer while fewer than two are in use, otherwise reuses the oldest ready one.
    public final FrameBuffer acquire() {
        synchronized(this) {
            FrameBuffer buffer = null;
            // For example, with busy 1 and ready 1 the sum is 2, which is not below 2, and ready 1
            // is under 2, so the result is null and the caller gets no buffer. With busy 0 and
            // ready 2, the oldest ready buffer is recycled. An acquired buffer sits in no queue
            // until submit.
            if (busyBuffers.size() + readyBuffers.size() < FRAME_COUNT - 3) {
                buffer = freeBuffers.poll();
            } else if (readyBuffers.size() >= FRAME_COUNT - 3) {
                buffer = readyBuffers.poll();
            }
            return buffer;
        }
    }

    /**
     * Nothing checks for duplicates, so a buffer submitted twice appears twice in the ready queue.
     */
    public final void submit(FrameBuffer buffer) {
        synchronized(this) {
            readyBuffers.add(buffer);
        }
    }


    public final boolean hasReady() {
        synchronized(this) {
            return !readyBuffers.isEmpty();
        }
    }

    public final FrameBuffer takeReady() {
        synchronized(this) {
            FrameBuffer buffer = readyBuffers.poll();
            if (buffer != null) {
                busyBuffers.add(buffer);
            }
            return buffer;
        }
    }

    /**
     * Frees the oldest busy buffer in FIFO order, whichever buffer the caller actually finished
     * with.
     */
    public final void giveBack() {
        synchronized(this) {
            if (!busyBuffers.isEmpty()) {
                final FrameBuffer buffer = busyBuffers.poll();
                if (buffer != null) {
                    freeBuffers.add(buffer);
                }
            }
        }
    }



    /**
     * Only buffers in the ready and busy queues move back. A buffer held between acquire and
     * submit sits in no queue, so it gets no frameId or texture reset.
     */
    public final void releaseAll() {
        synchronized(this) {
            FrameBuffer buffer;
            while ((buffer = readyBuffers.poll()) != null) {
                freeBuffers.add(buffer);
            }
            while ((buffer = busyBuffers.poll()) != null) {
                freeBuffers.add(buffer);
            }
            Logger.log("Frame Buffers Size: " + freeBuffers.size());
        }
        synchronized(this) {
            for (FrameBuffer buffer: freeBuffers) {
                buffer.frameId = -1;
                buffer.texture.reset(true);
            }
        }
    }


}
