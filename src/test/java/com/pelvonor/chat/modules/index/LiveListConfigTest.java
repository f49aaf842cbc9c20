package com.pelvonor.chat.modules.index;

import static org.junit.Assert.assertEquals;


import com.pelvonor.chat.AppHost;
import com.pelvonor.stub.backend.TestLiveListConfig;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The index's live tab when the backend gives no live list tabs: it asks for them itself, again a
 * few seconds after a failure, and once when they are none.
 * (A class of its own: the login a test makes holds for the rest of its JVM.)
 */
@RunWith(RobolectricTestRunner.class)
public class LiveListConfigTest {

    @After
    public void restoreTabs() throws Exception {
        TestLiveListConfig.restore();
    }

    @Test
    public void liveTabAsksAgainLaterAfterAFailureAndOnceForAnEmptyConfig() throws Exception {
        AppHost host = AppHost.start();
        AtomicInteger failed = TestLiveListConfig.empty(true);
        host.loginByPhone("13800003050");
        AppHost.waitFor("the live tab's ask", () -> failed.get() > 0, 20000);
        AppHost.pass(2000);
        assertEquals(1, failed.get());
        // the ask that follows the failure, a few seconds later, is answered with no tabs
        AtomicInteger asks = TestLiveListConfig.empty(false);
        AppHost.waitFor("the ask again", () -> asks.get() > 0, 20000);
        AppHost.pass(2000);
        assertEquals(1, asks.get());
        assertEquals(1, failed.get());
    }
}
