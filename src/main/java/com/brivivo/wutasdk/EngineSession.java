package com.brivivo.wutasdk;

/**
 * The native renderer's session. NativeHub.enter opens a new one on every start and resume; its
 * handle goes with the state and surface calls so native code can tell them from calls made for
 * an earlier session.
 */
final class EngineSession {

    private static volatile int handle = 0;

    private EngineSession() {
    }

    static int handle() {
        return handle;
    }

    static synchronized void open() {
        handle++;
    }
}
