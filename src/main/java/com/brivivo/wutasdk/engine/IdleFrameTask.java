package com.brivivo.wutasdk.engine;

import com.brivivo.wutasdk.engine.task.FrameTask;

/**
 * The frame a FIXED_RATE driver renders on a tick with nothing queued.
 */
final class IdleFrameTask extends FrameTask {

    IdleFrameTask(RenderDriver driver, int what) {
        super(what);
    }
}
