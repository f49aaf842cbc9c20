/*
 * Drives the speed-dating screen of a male user against a female user who has started dating
 * through the backend. herWaiting puts her in the waiting state with a direct HTTP call.
 * screenOfAMan stores the man's id, token and gender in preferences and sets up the video SDK, so
 * these are in place before the activity is created. The second test starts a join, pauses the
 * screen before the answer comes back, and checks that no video is added until the screen resumes
 * and joins again. Her dating is ended in a finally block, so she stops waiting even when the test
 * fails.
 */
package com.pelvonor.chat.modules.speeddating.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.speeddating.fragment.SpeedDatingPullFragment;
import com.zego.livedemo5.ZegoApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;

/** Speed dating for a man: the screen finds a woman who waits to be dated and shows her. */
@RunWith(RobolectricTestRunner.class)
public class SpeedDatingActivityTest {

    @Test
    public void showsAWomanWhoWaits() throws Exception {
        AppHost host = AppHost.start();
        JSONObject her = herWaiting(host, "13800000206");
        SpeedDatingActivity screen = screenOfAMan(host, "13800000205").get();
        TextView name = screen.findViewById(R.id.speed_dating_name);
        // contentEquals compares with the view's CharSequence text, which need not be a String.
        AppHost.waitFor("her name", () -> her.getString("nickname").contentEquals(name.getText()), 20000);
        // After a woman is shown, the screen is still open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aWomanFoundWhilePausedIsNotPlayedUntilResume() throws Exception {
        AppHost host = AppHost.start();
        JSONObject her = herWaiting(host, "13800000208");
        try {
            ActivityController<SpeedDatingActivity> screen = screenOfAMan(host, "13800000207");
            // The pull fragment is looked up by its tag so a join can be started by hand.
            SpeedDatingPullFragment pull = (SpeedDatingPullFragment) screen.get().getSupportFragmentManager()
                    .findFragmentByTag("SpeedDatingPullFragment");
            // a join is on its way when the screen goes to the background
            pull.joinDating();
            // Pausing right after the join is sent leaves its answer to arrive while the screen is
            // in the background.
            screen.pause();
            View loading = screen.get().findViewById(R.id.speed_dating_pull_rl);
            // The loading layout going away marks the join answer as handled.
            AppHost.waitFor("the join answer", () -> loading.getVisibility() == View.GONE, 20000);
            ViewGroup video = screen.get().findViewById(R.id.speed_dating_vedio);
            // No child in the video container means the woman found while paused was not played.
            assertEquals(0, video.getChildCount());

            // back on screen, a new join finds a woman and plays her
            screen.resume();
            // One child is the woman's video, added once the resumed screen has joined again.
            AppHost.waitFor("a woman's video", () -> video.getChildCount() == 1, 20000);
        } finally {
            host.api(her, "/room/end-dating");
        }
    }

    /** A woman who logged in and waits to be dated. */
    private static JSONObject herWaiting(AppHost host, String phone) throws Exception {
        JSONObject her = host.otherUser(phone);
        // Her _uid and token ride in the query string of the start-dating request.
        URL start = new URL(host.backend.baseUrl() + "/room/start-dating?_uid=" + her.getString("uid")
                + "&token=" + her.getString("token"));
        try (InputStream in = start.openStream()) {
            // The body is read to the end so the request completes; its content is not used.
            in.readAllBytes();
        }
        return her;
    }

    /** The speed-dating screen of a man logged in on this device. */
    private static ActivityController<SpeedDatingActivity> screenOfAMan(AppHost host, String phone) throws Exception {
        JSONObject me = host.otherUser(phone);
        // The man's account is put in preferences as the logged-in user, and gender 1 is the value
        // set here for a man.
        PreferenceManager.getInstance().setUserId(me.getIntValue("uid"));
        PreferenceManager.getInstance().setUserToken(me.getString("token"));
        PreferenceManager.getInstance().setUserGender(1);
        // The video SDK is set up with the man's uid before the activity is built.
        ZegoApiManager.getInstance().initSDK();
        ZegoApiManager.getInstance().initUserInfo(me.getString("uid"), "A#tester");
        // setup() takes the activity through create, start and resume, so the returned controller
        // can pause and resume it later.
        return Robolectric.buildActivity(SpeedDatingActivity.class,
                new Intent(host.app, SpeedDatingActivity.class)).setup();
    }
}
