package com.brivivo.wutasdk;

import com.brivivo.wutasdk.jni.PipeCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the Java pipes that feed native parameter blocks register. Each time the SDK enters a
 * native session (start and resume) every pipe hands its values to native code again, since the
 * new session starts without them.
 */
public final class NativeHub {

    public static final NativeHub INSTANCE = new NativeHub();

    /**
     * The same hub under the name the camera side uses.
     */
    public static final NativeHub dispatcher = INSTANCE;

    private final List<PipeCallback> pipes = new ArrayList<>();
    /**
     * The pipe native code sends its actions to; replaced by each setCallback.
     */
    private PipeCallback callback;

    private NativeHub() {
    }

    public synchronized void register(PipeCallback pipe) {
        if (pipe != null && !pipes.contains(pipe)) {
            pipes.add(pipe);
        }
    }

    public synchronized void setCallback(PipeCallback pipe) {
        callback = pipe;
    }

    /**
     * Opens a new native session, then lets every pipe resubmit its block and push its live
     * values into it.
     */
    public synchronized void enter() {
        EngineSession.open();
        List<PipeCallback> all = new ArrayList<>(pipes);
        if (callback != null && !all.contains(callback)) {
            all.add(callback);
        }
        for (PipeCallback pipe : all) {
            pipe.release();
            pipe.pushOrientation();
        }
    }
}
