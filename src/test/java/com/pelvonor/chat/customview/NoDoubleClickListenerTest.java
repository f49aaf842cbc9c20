/*
 * Pins the click filter's boundary for a 1000 ms interval. Time moves only through idleFor on the
 * main looper, so the listener is expected to read the clock Robolectric advances.
 */
package com.pelvonor.chat.customview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoDoubleClickListenerTest {

    /**
     * Counts the clicks that reach onNoDoubleClick.
     */
    private int passed;

    @Test
    public void dropsClicksInsideTheIntervalAndPassesTheNextOne() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new NoDoubleClickListener(1000) {
            @Override
            public void onNoDoubleClick(View v) {
                passed++;
            }
        });

        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        view.performClick();
        assertEquals(1, passed);

        // The clock now stands at 999 + 1 = 1000 ms after the first click, and the third click
        // must pass. So the click dropped at 999 ms must not restart the interval, or this click,
        // only 1 ms after it, would be dropped too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        view.performClick();
        assertEquals(2, passed);
    }
}
