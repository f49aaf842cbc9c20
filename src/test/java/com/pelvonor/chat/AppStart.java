package com.pelvonor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.SplashActivity;
import com.pelvonor.chat.modules.main.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn -B test -Dtest=AppStart): Robolectric builds the real
 * MyApplication, the stand-in backend and its chat broker run on this machine, SplashActivity is
 * launched and goes on to the screen it leads to, and the screen reached is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void startReachesTheScreenTheSplashLeadsTo() throws Exception {
        AppHost host = AppHost.start();
        boolean loggedIn = PreferenceManager.getInstance().getUserId() > 0 && PreferenceManager.getInstance().getUserGender() > 0;
        Activity reached = host.launch();
        System.out.println("AppStart: backend " + host.backend.baseUrl() + ", chat broker " + host.backend.brokerAddress()
                + "; SplashActivity went on to " + reached.getClass().getSimpleName());
        assertEquals(loggedIn ? MainActivity.class : LoginActivity.class, reached.getClass());
    }

    @Test
    public void leavingTheSplashWithinItsDelayOpensNoScreen() throws Exception {
        AppHost host = AppHost.start();
        Robolectric.buildActivity(SplashActivity.class, new Intent(host.app, SplashActivity.class)).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }
}
