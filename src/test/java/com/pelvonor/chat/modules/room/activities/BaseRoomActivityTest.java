package com.pelvonor.chat.modules.room.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.avchat.Clickable;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.widgets.ViewLiveGroup;
import com.zego.livedemo5.ZegoApiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Entering a room from BaseRoomActivity: the stand-in backend answers the room-in request for a
 * room its owner opened, the activity shows the room's fragment and the live-streaming SDK
 * stand-in logs the room in.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRoomActivityTest {

    private AppHost host;
    private JSONObject owner;
    private JSONObject me;
    private ActivityController<BaseRoomActivity> room;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        owner = host.otherUser("13800000201");
        me = host.otherUser("13800000202");
        PreferenceManager.getInstance().setUserId(me.getIntValue("uid"));
        PreferenceManager.getInstance().setUserToken(me.getString("token"));
        ZegoApiManager.getInstance().initSDK();
        ZegoApiManager.getInstance().initUserInfo(me.getString("uid"), "A#tester");
    }

    @After
    public void tearDown() {
        RoomController.getInstance().logoutBeforeRoom();
        if (room != null) {
            room.pause().stop().destroy();
        }
    }

    @Test
    public void audienceEntersVoiceRoom() throws Exception {
        enter("voice");
        assertTrue(fragment("VoiceRoomFragment").isVisible());
        assertFalse(fragment("LiveRoomFragment").isVisible());
    }

    /** A user taking seat 3 of a voice room is on it in the room's seat list the server gives back. */
    @Test
    public void audienceTakesVoiceRoomSeat() throws Exception {
        enter("voice");
        RoomController.getInstance().getBaseRoomHelper().doUpMicBySeat(me.getLongValue("uid"), 3);
        VoiceRoomSeatView seats = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter()
                .getWidgetsHelper().getVoiceRoomSeatView();
        AppHost.waitFor("the seat list to show this user on seat 3",
                () -> me.getString("nickname").contentEquals(seats.getSeatNameText(3).getText()), 10000);
        assertEquals(3, RoomController.getInstance().getBaseRoomHelper().getSeat());
    }

    @Test
    public void audienceEntersLiveRoom() throws Exception {
        enter("live");
        assertTrue(fragment("LiveRoomFragment").isVisible());
        assertFalse(fragment("VoiceRoomFragment").isVisible());
    }

    /** A voice room screen rebuilt with its saved state, as after a configuration change, holds one of each room fragment. */
    @Test
    public void recreatedRoomHoldsOneOfEachFragment() throws Exception {
        enter("voice");
        room.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, count("VoiceRoomFragment"));
        assertEquals(1, count("LiveRoomFragment"));
    }

    /** In a live room the video window floats; a straight sideways drag moves it with the finger. */
    @Test
    public void sidewaysDragMovesTheFloatingWindow() throws Exception {
        enter("live");
        ViewLiveGroup window = RoomController.getInstance().getRoomManager().getVlGroup();
        float left = window.getX();
        float top = window.getY();
        // the finger goes down 10 px inside the window and slides 30 px to the right
        touch(window, MotionEvent.ACTION_DOWN, left + 10, top + 10);
        touch(window, MotionEvent.ACTION_MOVE, left + 40, top + 10);
        assertEquals(left + 30, window.getX(), 0.5f);
    }

    /** A link in a room's chat opens with this user's token only when it is on the app's own domain. */
    @Test
    public void roomLinkCarriesTokenOnlyToOwnDomain() throws Exception {
        enter("voice");
        String own = host.backend.baseUrl() + "/activity/page";
        String opened = openedUrl(own);
        assertTrue(opened, opened.startsWith(own + "?token=" + me.getString("token") + "&"));
        assertEquals("https://elsewhere.example/page", openedUrl("https://elsewhere.example/page"));
    }

    /** Taps a chat link to this url on the room screen and gives back the url the page loads. */
    private String openedUrl(String link) {
        JSONObject params = new JSONObject();
        params.put("link", link);
        new Clickable(room.get(), Clickable.ClickType.OPEN_URL, "page", params, R.color.white).onClick(null);
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.v_webview_web);
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * The owner opens a room of this type, then this user enters it as audience, the way the room
     * list does, and waits for the SDK's login callback.
     */
    private void enter(String type) throws Exception {
        String roomId = owner.getString("uid");
        JSONObject opened = ownerCall("/room/start-live?room_type=" + type);
        assertTrue(opened.toJSONString(), "ok".equals(opened.getString("status")));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RoomController.getInstance().startActivity(from, roomId, type, "audience", null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // before the screen starts: its room-in request may well be answered while it starts
        assertFalse(RoomController.getInstance().isExistZegoRoom());
        room = Robolectric.buildActivity(BaseRoomActivity.class, intent).setup();

        AppHost.waitFor("the SDK stand-in to log the room in", () -> RoomController.getInstance().isExistZegoRoom(), 20000);
        // a frame goes by, so the room's fragment shown with the login is laid out in the window
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private JSONObject ownerCall(String pathAndQuery) throws Exception {
        URL url = new URL(host.backend.baseUrl() + pathAndQuery + "&_uid=" + owner.getString("uid")
                + "&token=" + owner.getString("token"));
        try (InputStream in = url.openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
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

    /** A touch at this point of the screen, as the parent hands it to the window: relative to the window's corner. */
    private static void touch(ViewLiveGroup window, int action, float screenX, float screenY) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, screenX, screenY, 0);
        event.offsetLocation(-window.getX(), -window.getY());
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    private Fragment fragment(String tag) {
        Fragment fragment = room.get().getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment;
    }
}
