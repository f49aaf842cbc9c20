/*
 * Launches the app with no login and watches Volley's request events until the login screen's own
 * requests have finished. It then discards every activity start so far and broadcasts a
 * connectivity change. Once at least one new request has finished and none is still open, every
 * activity started since is checked, and none may be MainActivity.
 */
package com.pelvonor.chat.modules;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.volley.RequestQueue;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.main.MainActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A network regained on the login screen: the app's network receiver asks for the profile again,
 * and with no login the backend answers the login error, so the login screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginNetworkRegainedTest {

    @Test
    public void aNetworkRegainedWithoutLoginKeepsTheLoginScreen() throws Exception {
        AppHost host = AppHost.start();
        Activity login = host.launch();
        assertTrue(login instanceof LoginActivity);

        AtomicInteger open = new AtomicInteger();
        AtomicInteger finished = new AtomicInteger();
        // open tracks queued minus finished requests, while finished counts only completions.
        RequestQueue.RequestEventListener counter = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                open.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                open.decrementAndGet();
                finished.incrementAndGet();
            }
        };
        // The listener is added after launch, so requests queued earlier are never counted. When
        // they finish, open can drop below zero, which is why the checks use <= 0 rather than ==
        // 0.
        MySingleton.getInstance().getRequestQueue().addRequestEventListener(counter);
        AppHost.waitFor("the login screen's requests", () -> open.get() <= 0, 20000);
        // The empty body simply drains the started-activity queue.
        while (shadowOf(host.app).getNextStartedActivity() != null) {
            // screens started before the network came back
        }
        // Reset so that only requests finishing after the broadcast satisfy the next wait.
        finished.set(0);

        // A bare CONNECTIVITY_ACTION with no extras is what the app's network receiver gets.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.waitFor("the profile asked again", () -> finished.get() > 0 && open.get() <= 0, 20000);
        // The loop must not find MainActivity among the screens started after the broadcast.
        for (Intent started = shadowOf(host.app).getNextStartedActivity(); started != null;
                started = shadowOf(host.app).getNextStartedActivity()) {
            assertNotEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
