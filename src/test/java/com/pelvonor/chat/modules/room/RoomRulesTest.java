/*
 * Checks the backend's room rules through API calls made as different users, with no screen
 * involved. Before each test, setUp starts the host and creates the owner, whose uid doubles as
 * the room id. Each test first opens the room with the owner's own room-in. It then reads, through
 * code, the err_code that other users get as passwords, blacklists, kicks, stops, admin rights,
 * mutes and coin balances change. A null err_code marks an accepted request.
 */
package com.pelvonor.chat.modules.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.stub.backend.TestCoins;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stand-in's room rules: who enters a room and with which code, and what owners and admins may do. */
@RunWith(RobolectricTestRunner.class)
public class RoomRulesTest {

    private AppHost host;
    private JSONObject owner;
    private String room;

    @Before
    public void setUp() throws Exception {
        host = AppHost.start();
        owner = host.otherUser("13900000441");
        // A user's room is addressed by that user's uid, so every id= or uid= below that names the
        // room passes this value.
        room = owner.getString("uid");
    }

    @Test
    public void entryCodes() throws Exception {
        JSONObject guest = host.otherUser("13900000442");
        JSONObject other = host.otherUser("13900000443");
        // The owner's room-in answers a voice room whose room stream id equals the owner's own
        // stream id; for a guest the two differ, as checked after the guest enters.
        JSONObject opened = host.api(owner, "/room/in?id=" + room);
        assertEquals("voice", opened.getString("room_type"));
        assertEquals(opened.getString("room_stream_id"), opened.getString("stream_id"));
        // An id for which no room was opened answers room_404.
        assertEquals("room_404", code(guest, "/room/in?id=99999999"));

        // Once a password is set, a room-in without one answers need_password and one with a wrong
        // password answers password_error. voice-check-pwd checks a password without entering and
        // answers null for the right one.
        host.api(owner, "/room/set-password?password=2468");
        assertEquals("need_password", code(guest, "/room/in?id=" + room));
        assertEquals("password_error", code(guest, "/room/in?id=" + room + "&password=1111"));
        assertEquals("password_error", code(guest, "/room/voice-check-pwd?id=" + room + "&password=1111"));
        assertEquals(null, code(guest, "/room/voice-check-pwd?id=" + room + "&password=2468"));
        JSONObject in = host.api(guest, "/room/in?id=" + room + "&password=2468");
        assertEquals(opened.getString("room_stream_id"), in.getString("room_stream_id"));
        assertNotEquals(in.getString("room_stream_id"), in.getString("stream_id"));
        // The guest's like shows as like_count 1 in the owner's next room-in answer.
        host.api(guest, "/room/like?id=" + room);
        assertEquals("1", host.api(owner, "/room/in?id=" + room).getString("like_count"));

        // The owner's blacklist turns the other user away with in_blacklist even with the right
        // password. Only the owner's kick succeeds, and the kicked guest is then answered kicked
        // despite the right password.
        host.api(owner, "/user-blacklist/create?uid=" + other.getString("uid"));
        assertEquals("in_blacklist", code(other, "/room/in?id=" + room + "&password=2468"));
        assertEquals("no_right", code(other, "/room/kick?id=" + room + "&uid=" + guest.getString("uid")));
        assertEquals(null, code(owner, "/room/kick?id=" + room + "&uid=" + guest.getString("uid")));
        assertEquals("kicked", code(guest, "/room/in?id=" + room + "&password=2468"));

        // Others may not stop the room; once the owner stops it for a day, even the owner's own
        // room-in answers kicked.
        assertEquals("no_right", code(other, "/room/stop?uid=" + room + "&day=1"));
        assertEquals(null, code(owner, "/room/stop?uid=" + room + "&day=1"));
        assertEquals("kicked", code(owner, "/room/in?id=" + room));
    }

    @Test
    public void adminsAndMuting() throws Exception {
        JSONObject admin = host.otherUser("13900000444");
        JSONObject guest = host.otherUser("13900000445");
        host.api(owner, "/room/in?id=" + room);
        String mute = "/room/shut-up?id=" + room + "&uid=";
        // Before being made admin, the user may neither mute a guest nor make itself admin.
        assertEquals("no_right", code(admin, mute + guest.getString("uid")));
        assertEquals("no_right", code(admin, "/room/set-admin?id=" + room + "&uid=" + admin.getString("uid")));
        host.api(owner, "/room/set-admin?id=" + room + "&uid=" + admin.getString("uid"));
        assertEquals(admin.getString("uid"), host.api(owner, "/user/info?infos=room_admin&id=" + room)
                .getJSONArray("room_admin").getJSONObject(0).getString("uid"));

        // The admin may mute a guest but not the owner.
        assertEquals(null, code(admin, mute + guest.getString("uid")));
        assertEquals("no_right", code(admin, mute + owner.getString("uid")));
        // Asked by the owner in the room's context, the guest reads as muted, not an admin, and
        // mutable by the asker.
        JSONObject state = host.api(owner, "/user/info?infos=shut_up_state|is_admin|can_shut_up&uid=" + guest.getString("uid")
                + "&created_in=room&created_in_id=" + room);
        assertEquals(1, state.getIntValue("shut_up_state"));
        assertEquals(0, state.getIntValue("is_admin"));
        assertEquals(1, state.getIntValue("can_shut_up"));
        assertEquals("shut_up", code(guest, "/room/send?id=" + room + "&content=hi"));
        // The same mute call a second time lifts the mute, so the next send goes through and
        // becomes the one message kept in the room's history, carrying the sender's nickname.
        host.api(admin, mute + guest.getString("uid"));
        host.api(guest, "/room/send?id=" + room + "&content=hello");
        JSONObject kept = host.api(admin, "/user/info?infos=room_msg_history&uid=" + room)
                .getJSONArray("room_msg_history").getJSONObject(0);
        assertEquals(guest.getString("nickname"), kept.getJSONObject("data").getJSONObject("user").getString("nickname"));

        // Calling set-admin again for an existing admin takes the right away, much as a repeated
        // mute lifts the mute.
        host.api(owner, "/room/set-admin?id=" + room + "&uid=" + admin.getString("uid"));
        assertEquals("no_right", code(admin, mute + guest.getString("uid")));
    }

    @Test
    public void flyingMessagesAndTheHornCostCoins() throws Exception {
        JSONObject guest = host.otherUser("13900000446");
        JSONObject other = host.otherUser("13900000447");
        host.api(owner, "/room/in?id=" + room);
        // The other user opens its own room, which the broadcast below must reach.
        host.api(other, "/room/in?id=" + other.getString("uid"));
        String bullet = "/room/send-bullet?id=" + room + "&content=hi&type=";
        assertEquals("no_coin", code(guest, bullet + "room"));

        // From 150 coins, a room flying message leaves 140 (cost 10) and the horn leaves 90 (cost
        // 50). A broadcast is refused at 90, so it costs more than that.
        TestCoins.credit(host.backend, guest.getLongValue("uid"), 150);
        assertEquals(140, host.api(guest, bullet + "room").getLongValue("has_coins"));
        assertEquals(90, host.api(guest, "/room/send-speaker?roomid=" + room + "&content=hi").getLongValue("has_coins"));
        assertEquals("no_coin", code(guest, bullet + "broadcast"));

        // one flying in every open room reaches the other room too
        TestCoins.credit(host.backend, guest.getLongValue("uid"), 10);
        MqttClient listener = host.chatClientOf(other);
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        // The listener subscribes before the broadcast is sent, so the message is not published
        // before anyone listens; each payload is queued as UTF-8 text.
        listener.subscribe("room/" + other.getString("uid"), (topic, message) -> heard.add(new String(message.getPayload(), "UTF-8")));
        // The extra 10 coins make 100, and the broadcast leaves 0, so a broadcast costs 100.
        assertEquals(0, host.api(guest, bullet + "broadcast").getLongValue("has_coins"));
        assertEquals("bullet", JSON.parseObject(heard.poll(10, TimeUnit.SECONDS)).getString("type"));
        listener.disconnect();
    }

    /** The err_code this request of the user is answered with, or null when it is ok. */
    private String code(JSONObject user, String request) throws Exception {
        // getString answers null when the JSON has no err_code key, which is how an accepted
        // request reads.
        return host.api(user, request).getString("err_code");
    }
}
