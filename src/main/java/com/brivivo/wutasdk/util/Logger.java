/*
 * Routes every message through the common Log class. log, logTagged and info(msg) write under the
 * fixed SDK tag, while info(tag, msg), warn and error use the caller's tag.
 */
package com.brivivo.wutasdk.util;

import com.pelvonor.common.log.Log;

/**
 * The SDK's log. Errors and warnings are always written; the rest only after WTSDK.setDebug(true).
 */
public final class Logger {

    private static final String TAG = "WTSDK";
    /**
     * Volatile, so a setDebug call on one thread is seen by logging calls on other threads without
     * any locking.
     */
    private static volatile boolean debug = false;

    private Logger() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    /**
     * The tag is joined to the message with no separator, and the line is logged under the SDK
     * tag.
     */
    public static void logTagged(String tag, String msg) {
        if (debug) {
            Log.d(TAG, tag + msg);
        }
    }

    public static void info(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
