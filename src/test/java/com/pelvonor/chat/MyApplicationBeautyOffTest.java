package com.pelvonor.chat;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Without component_wuta.json in the assets the app starts and ends with the beauty SDK off: the
 * SDK is never built, so none of its engine threads run.
 */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationBeautyOffTest {

    @Test
    public void beautySdkStaysOffWithoutItsComponentFile() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertFalse(MyApplication.wtEnabled);
        app.onTerminate();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread.getName(), thread.getName().startsWith("WTEngine_")
                    || thread.getName().startsWith("WTSurfaceEngine_"));
        }
    }
}
