/*
 * Sends error messages to the log, under the demo's fixed tag or one the caller gives.
 */
package com.brivivo.demo.wutasdk.utils;

import com.pelvonor.common.log.Log;

/**
 * The beauty demo's log.
 */
public final class D {

    private static final String TAG = "WTDemo";

    private D() {
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
