package com.pelvonor.chat.modules.room.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.zego.livedemo5.ZegoApiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** In a live room the video window floats; a straight sideways drag moves it with the finger. */
@RunWith(RobolectricTestRunner.class)
public class ViewLiveGroupDragTest {

    private ActivityController<BaseRoomActivity> room;

    @After
    public void tearDown() {
        RoomController.getInstance().logoutBeforeRoom();
        if (room != null) {
            room.pause().stop().destroy();
        }
    }

    @Test
    public void sidewaysDragMovesTheFloatingWindow() throws Exception {
        AppHost host = AppHost.start();
        JSONObject owner = host.otherUser("13800000221");
        JSONObject me = host.otherUser("13800000222");
        PreferenceManager.getInstance().setUserId(me.getIntValue("uid"));
        PreferenceManager.getInstance().setUserToken(me.getString("token"));
        ZegoApiManager.getInstance().initSDK();
        ZegoApiManager.getInstance().initUserInfo(me.getString("uid"), "A#tester");
        assertTrue("ok".equals(host.api(owner, "/room/start-live?room_type=live").getString("status")));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RoomController.getInstance().startActivity(from, owner.getString("uid"), "live", "audience", null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        room = Robolectric.buildActivity(BaseRoomActivity.class, intent).setup();
        AppHost.waitFor("the SDK stand-in to log the room in", () -> RoomController.getInstance().isExistZegoRoom(), 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ViewLiveGroup window = RoomController.getInstance().getRoomManager().getVlGroup();
        float left = window.getX();
        float top = window.getY();
        // the finger goes down 10 px inside the window and slides 30 px to the right
        touch(window, MotionEvent.ACTION_DOWN, left + 10, top + 10);
        touch(window, MotionEvent.ACTION_MOVE, left + 40, top + 10);
        assertEquals(left + 30, window.getX(), 0.5f);
    }

    /** A touch at this point of the screen, as the parent hands it to the window: relative to the window's corner. */
    private static void touch(ViewLiveGroup window, int action, float screenX, float screenY) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, screenX, screenY, 0);
        event.offsetLocation(-window.getX(), -window.getY());
        window.dispatchTouchEvent(event);
        event.recycle();
    }
}
