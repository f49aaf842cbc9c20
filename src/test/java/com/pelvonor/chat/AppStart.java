package com.pelvonor.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pelvonor.chat.modules.LoginActivity;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}
