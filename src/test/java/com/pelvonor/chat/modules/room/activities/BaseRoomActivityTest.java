package com.pelvonor.chat.modules.room.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.common.http.HttpDns;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zego.livedemo5.ZegoApiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Entering a room from BaseRoomActivity: the server (a local HTTP server) answers the room-in
 * request, the activity shows the room's fragment and the live-streaming SDK stand-in logs the
 * room in.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRoomActivityTest {

    private static final String ROOM_ID = "1001";

    private HttpServer server;
    private volatile String roomType;
    private ActivityController<BaseRoomActivity> room;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = exchange.getRequestURI().getPath().endsWith("/room/in")
                        ? "{\"status\":\"ok\",\"id\":" + ROOM_ID + ",\"room_type\":\"" + roomType + "\","
                        + "\"nickname\":\"host\",\"avatar\":\"\",\"room_icon_list\":[]}"
                        : "{\"status\":\"ok\"}";
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        HttpDns.DOMAIN = "http://127.0.0.1:" + server.getAddress().getPort();
        PreferenceManager.getInstance().setUserId(42);
        ZegoApiManager.getInstance().initSDK();
        ZegoApiManager.getInstance().initUserInfo("42", "A#tester");
    }

    @After
    public void tearDown() {
        RoomController.getInstance().logoutBeforeRoom();
        if (room != null) {
            room.pause().stop().destroy();
        }
        server.stop(0);
        HttpDns.DOMAIN = null;
    }

    @Test
    public void audienceEntersVoiceRoom() {
        enter("voice");
        assertTrue(fragment("VoiceRoomFragment").isVisible());
        assertFalse(fragment("LiveRoomFragment").isVisible());
    }

    @Test
    public void audienceEntersLiveRoom() {
        enter("live");
        assertTrue(fragment("LiveRoomFragment").isVisible());
        assertFalse(fragment("VoiceRoomFragment").isVisible());
    }

    /**
     * Enters room ROOM_ID as audience, the way the room list does, and waits for the SDK's login
     * callback.
     */
    private void enter(String type) {
        roomType = type;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RoomController.getInstance().startActivity(from, ROOM_ID, type, "audience", null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        room = Robolectric.buildActivity(BaseRoomActivity.class, intent).setup();
        assertFalse(RoomController.getInstance().isExistZegoRoom());

        long end = System.currentTimeMillis() + 20000;
        while (!RoomController.getInstance().isExistZegoRoom() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the SDK stand-in logged the room in", RoomController.getInstance().isExistZegoRoom());
    }

    private Fragment fragment(String tag) {
        Fragment fragment = room.get().getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment;
    }
}
