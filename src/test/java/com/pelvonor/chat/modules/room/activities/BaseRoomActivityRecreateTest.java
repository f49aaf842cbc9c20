package com.pelvonor.chat.modules.room.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.zego.livedemo5.ZegoApiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** A voice room screen rebuilt with its saved state, as after a configuration change, holds one of each room fragment. */
@RunWith(RobolectricTestRunner.class)
public class BaseRoomActivityRecreateTest {

    private ActivityController<BaseRoomActivity> room;

    @After
    public void tearDown() {
        RoomController.getInstance().logoutBeforeRoom();
        if (room != null) {
            room.pause().stop().destroy();
        }
    }

    @Test
    public void recreatedRoomHoldsOneOfEachFragment() throws Exception {
        AppHost host = AppHost.start();
        JSONObject owner = host.otherUser("13800000211");
        JSONObject me = host.otherUser("13800000212");
        PreferenceManager.getInstance().setUserId(me.getIntValue("uid"));
        PreferenceManager.getInstance().setUserToken(me.getString("token"));
        ZegoApiManager.getInstance().initSDK();
        ZegoApiManager.getInstance().initUserInfo(me.getString("uid"), "A#tester");
        assertTrue("ok".equals(host.api(owner, "/room/start-live?room_type=voice").getString("status")));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RoomController.getInstance().startActivity(from, owner.getString("uid"), "voice", "audience", null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        room = Robolectric.buildActivity(BaseRoomActivity.class, intent).setup();
        AppHost.waitFor("the SDK stand-in to log the room in", () -> RoomController.getInstance().isExistZegoRoom(), 20000);

        room.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, count("VoiceRoomFragment"));
        assertEquals(1, count("LiveRoomFragment"));
    }

    private int count(String tag) {
        int n = 0;
        for (Fragment fragment : room.get().getSupportFragmentManager().getFragments()) {
            if (fragment != null && tag.equals(fragment.getTag())) {
                n++;
            }
        }
        return n;
    }
}
