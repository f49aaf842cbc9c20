package com.pelvonor.chat.customview;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes a click on only when at least the given interval (in ms) has gone by
 * since the last click it passed on. One instance keeps one clock, so every view sharing the
 * listener shares the interval.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private final int delay;
    private long lastClickTime = -1;

    public NoDoubleClickListener(int delay) {
        this.delay = delay;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Clicks inside the interval are dropped and do not restart it.
        if (lastClickTime < 0 || now - lastClickTime >= delay) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
