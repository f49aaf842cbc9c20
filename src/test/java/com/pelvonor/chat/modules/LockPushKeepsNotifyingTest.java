/*
 * Logs the app user in and waits for the chat connection. It then pauses and stops every resumed
 * activity and locks the keyguard, which puts the app in the background behind a locked screen.
 * Another user then sends two text messages through the backend. The first must open
 * LockPushActivity and post one notification; the second must start LockPushActivity again with a
 * count extra of 2.
 */
package com.pelvonor.chat.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Messages that arrive while the app is off screen and the screen locked: the lock page does not count as coming back. */
@RunWith(RobolectricTestRunner.class)
public class LockPushKeepsNotifyingTest {

    @Test
    public void theLockPageKeepsTheNotificationAndLaterMessagesStillCount() throws Exception {
        AppHost host = AppHost.start();
        JSONObject other = host.otherUser("13800001646");
        host.loginByPhone("13800001647");
        long me = PreferenceManager.getInstance().getUserId();
        AppHost.waitFor("the app's chat connection", () -> host.backend.chatConnected(me), 20000);

        // the user leaves the app and locks the screen
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause runs first, and the stop loop then asks for PAUSED activities afterwards, so it
        // picks up exactly the ones just paused.
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            instrumentation.callActivityOnPause(a);
        }
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.PAUSED)) {
            instrumentation.callActivityOnStop(a);
        }
        // Robolectric's shadow keyguard now reports the screen as locked to whatever the app asks.
        shadowOf((KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);

        // The message is sent as the other user, with this device's uid as the recipient.
        host.api(other, "/coin/text?to_uid=" + me + "&content=first");
        host.follow(LockPushActivity.class);
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification exists while the lock page is up; opening that page must not
        // clear it.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        host.api(other, "/coin/text?to_uid=" + me + "&content=second");
        int[] count = new int[1];
        // Scans started intents until one for LockPushActivity appears and records its count
        // extra, which is 0 when the extra is absent.
        AppHost.waitFor("the lock page told of the second message", () -> {
            for (Intent i = shadowOf(host.app).getNextStartedActivity(); i != null; i = shadowOf(host.app).getNextStartedActivity()) {
                if (LockPushActivity.class.getName().equals(i.getComponent().getClassName())) {
                    count[0] = i.getIntExtra("count", 0);
                    return true;
                }
            }
            return false;
        }, 20000);
        // 2 rather than 1: showing the lock page for the first message did not reset the unread
        // count.
        assertEquals(2, count[0]);
    }
}
