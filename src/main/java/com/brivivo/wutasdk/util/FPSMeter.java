package com.brivivo.wutasdk.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts calls per tag and logs each tag's rate once a second (debug log only).
 */
public final class FPSMeter {

    private static final Map<String, long[]> COUNTERS = new HashMap<>();

    private FPSMeter() {
    }

    public static void meter(String tag) {
        long now = System.currentTimeMillis();
        int fps = -1;
        synchronized (COUNTERS) {
            // {window start in ms, calls in the window}
            long[] counter = COUNTERS.get(tag);
            if (counter == null) {
                counter = new long[]{now, 0};
                COUNTERS.put(tag, counter);
            }
            counter[1]++;
            long elapsed = now - counter[0];
            if (elapsed >= 1000) {
                fps = (int) (counter[1] * 1000 / elapsed);
                counter[0] = now;
                counter[1] = 0;
            }
        }
        if (fps >= 0) {
            Logger.log(tag + " fps: " + fps);
        }
    }
}
