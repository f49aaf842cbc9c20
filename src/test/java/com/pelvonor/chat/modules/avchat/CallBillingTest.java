/*
 * Exercises video calls between the app user and users on separate MQTT clients, with AppHost's
 * backend as the server. listen subscribes a client to a user's own topic and collects each parsed
 * message into a list, which tests search with heard. goOffline disconnects every such client
 * after each test. The first test goes through the chat screen and AVChatController; the other two
 * call the backend API directly and read balances back through field.
 */
package com.pelvonor.chat.modules.avchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.LKChatMessage;
import com.pelvonor.chat.modules.avchat.activity.AVChatActivity;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.avchat.manager.AVChatController.AVChatStatus;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.stub.backend.TestCoins;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Video calls placed from the chat screen: the coins they need, ringing, answering, the minute charged and paid, hanging up. */
@RunWith(RobolectricTestRunner.class)
public class CallBillingTest {

    /**
     * Kept so goOffline can close every client that listen opened.
     */
    private final List<MqttClient> devices = new CopyOnWriteArrayList<>();

    @After
    public void goOffline() throws Exception {
        for (MqttClient device : devices) {
            device.disconnect();
        }
    }

    /** What a user's device hears on its own topic. */
    private List<JSONObject> listen(AppHost host, JSONObject user) throws Exception {
        // A copy-on-write list, because the MQTT callback appends from the client's thread while
        // the test thread reads.
        List<JSONObject> heard = new CopyOnWriteArrayList<>();
        MqttClient device = host.chatClientOf(user);
        devices.add(device);
        // Subscribes at QoS 0; each payload is decoded as UTF-8 JSON and appended in arrival
        // order.
        device.subscribe("user/" + user.getString("uid"), 0,
                (topic, msg) -> heard.add(JSON.parseObject(new String(msg.getPayload(), StandardCharsets.UTF_8))));
        return heard;
    }

    /**
     * Returns the first message whose type field equals type, or null. Later messages of the same
     * type are never looked at.
     */
    private static JSONObject heard(List<JSONObject> heard, String type) {
        for (JSONObject msg : heard) {
            if (type.equals(msg.getString("type"))) {
                return msg;
            }
        }
        return null;
    }

    /** A man on another device (AppHost's other users are women). */
    private static JSONObject man(AppHost host, String phone) throws Exception {
        // uid "0" with an empty token calls the login API with no session. gender=1 registers a
        // man, and the SMS code from requestSmsCode is passed as ext_token. The login answer then
        // serves as his identity for later api calls.
        JSONObject nobody = new JSONObject();
        nobody.put("uid", "0");
        nobody.put("token", "");
        return host.api(nobody, "/user/login?type=phone&gender=1&phone=" + phone + "&ext_token=" + host.requestSmsCode(phone));
    }

    /**
     * Reads one numeric field of the user's own info, e.g. field(host, me, "coins").
     */
    private static long field(AppHost host, JSONObject user, String info) throws Exception {
        return host.api(user, "/user/info?infos=" + info).getLongValue(info);
    }

    @Test
    public void callNeedsCoinsRingsIsChargedPerMinuteAndHangUpEndsBothSides() throws Exception {
        AppHost host = AppHost.start();
        JSONObject her = host.otherUser("13800000301");
        long herUid = her.getLongValue("uid");
        List<JSONObject> herDevice = listen(host, her);

        MainActivity main = host.loginByPhone("13800000302");
        JSONObject me = host.appUser();
        // Opens the chat with her by uid and nickname, with an empty third argument.
        ChatActivity.navToChat(main, String.valueOf(herUid), her.getString("nickname"), "");
        Activity chat = host.follow(ChatActivity.class);

        // no coins for a minute of her price: the app opens its recharge dialog, nobody is rung
        chat.findViewById(R.id.s_chat_video_call).performClick();
        // The recharge dialog is recognised by its btn_money_left view.
        AppHost.waitFor("the recharge dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_money_left) != null;
        }, 10000);
        ShadowDialog.getLatestDialog().dismiss();
        // Still idle: no call was started without coins.
        assertEquals(AVChatStatus.eAVChatIdle, AVChatController.getInstance().mAvChatStatus);

        // with coins she is rung, answers on her device, and both sides are in the call
        TestCoins.credit(host.backend, me.getLongValue("uid"), 100);
        chat.findViewById(R.id.s_chat_video_call).performClick();
        AVChatActivity screen = host.follow(AVChatActivity.class);
        AppHost.waitFor("her device to ring", () -> heard(herDevice, "chat_to") != null, 10000);
        // The ring's data names the caller by uid and says the call is video.
        JSONObject ring = heard(herDevice, "chat_to").getJSONObject("data");
        assertEquals(me.getString("uid"), ring.getString("uid"));
        assertEquals("video", ring.getString("chat_type"));
        // She answers by calling chat-start as herself, not through any screen.
        JSONObject answer = host.api(her, "/coin/chat-start?type=video&uid=" + me.getString("uid"));
        assertEquals("ok", answer.getString("status"));
        AppHost.waitFor("the call to be on", () -> AVChatController.getInstance().mAvChatStatus == AVChatStatus.eAVChatEstablish, 10000);

        // the first minute: 60 coins from the caller, 30 points to her
        assertEquals(40, field(host, me, "coins"));
        assertEquals(30, field(host, her, "money"));
        // A chat-in while the call is on charges nothing further at once: the caller's balance
        // stays at 40 straight afterwards.
        assertEquals("ok", host.api(her, "/coin/chat-in?type=video&uid=" + me.getString("uid")).getString("status"));
        assertEquals(40, field(host, me, "coins"));

        // hanging up ends the call on both sides and leaves its record in the chat
        screen.findViewById(R.id.avchat_video_logout).performClick();
        // Hanging up must reach her device as a chat_end message.
        AppHost.waitFor("her device to hear the end", () -> heard(herDevice, "chat_end") != null, 10000);
        assertEquals(AVChatStatus.eAVChatIdle, AVChatController.getInstance().mAvChatStatus);
        assertTrue(screen.isFinishing());
        // Once the call has ended, her chat-in gets the err_code chat_end instead of ok.
        assertEquals("chat_end", host.api(her, "/coin/chat-in?type=video&uid=" + me.getString("uid")).getString("err_code"));
        AppHost.waitFor("the call record in the chat", () -> {
            // The conversation is keyed by her uid, and its last message must mention the video
            // call.
            LKChatMessage conversation = ChatRepository.getInstance().queryChatMessage(herUid);
            return conversation != null && conversation.getLast_msg().contains("视频通话");
        }, 10000);
    }

    @Test
    public void busyRefusedCancelledAndUnpaidCallsEndAndTheOtherSideHears() throws Exception {
        AppHost host = AppHost.start();
        JSONObject man = man(host, "13800000303");
        JSONObject her = host.otherUser("13800000304");
        JSONObject other = host.otherUser("13800000305");
        List<JSONObject> manDevice = listen(host, man);
        List<JSONObject> herDevice = listen(host, her);
        // toHer places a video call to her; fromMan is the query that names the man for her
        // chat-start, chat-refuse and similar calls.
        String toHer = "/coin/chat-to?type=video&uid=" + her.getString("uid");
        String fromMan = "?type=video&uid=" + man.getString("uid");
        // The man and the other caller each hold 60 coins.
        TestCoins.credit(host.backend, man.getLongValue("uid"), 60);
        TestCoins.credit(host.backend, other.getLongValue("uid"), 60);

        // the server's invitation offers a man a woman who is online
        assertEquals(her.getLongValue("uid"), host.api(man, "/ad/sys-video-chat").getJSONObject("user").getLongValue("uid"));

        // while she is rung nobody else reaches her; her refusal reaches the caller
        assertEquals("ok", host.api(man, toHer).getString("status"));
        // A second caller gets user_busy while her ring is pending.
        assertEquals("user_busy", host.api(other, toHer).getString("err_code"));
        // The invitation stops offering her too: no_ad while she is being rung.
        assertEquals("no_ad", host.api(man, "/ad/sys-video-chat").getString("err_code"));
        // She refuses with action=default, and the caller's device must then hear chat_refuse.
        host.api(her, "/coin/chat-refuse" + fromMan + "&action=default");
        AppHost.waitFor("the refusal", () -> heard(manDevice, "chat_refuse") != null, 10000);

        // the caller's cancel reaches her
        assertEquals("ok", host.api(man, toHer).getString("status"));
        // The man cancels the ring, and her device must then hear chat_cancel.
        host.api(man, "/coin/chat-cancel?type=video&uid=" + her.getString("uid"));
        AppHost.waitFor("the cancel", () -> heard(herDevice, "chat_cancel") != null, 10000);

        // coins spent while she is rung: her answer finds the first minute unpaid, the call ends
        JSONObject placed = host.api(man, toHer);
        // She posts a photo priced 10 and the man buys it, leaving him 60 minus 10, which is 50
        // coins, before she answers.
        host.api(her, "/photo/create?photos=p.jpg&price=10");
        long photo = host.api(her, "/user/info?infos=photo_list").getJSONArray("photo_list").getJSONObject(0).getLongValue("id");
        assertEquals("ok", host.api(man, "/photo/pay?id=" + photo).getString("status"));
        assertEquals("chat_end", host.api(her, "/coin/chat-start" + fromMan).getString("err_code"));
        AppHost.waitFor("the end at the caller", () -> heard(manDevice, "chat_end") != null, 10000);
        // The end message names the same coin_chat_id that the placing call returned.
        assertEquals(placed.getString("coin_chat_id"), heard(manDevice, "chat_end").getJSONObject("data").getString("coin_chat_id"));
        // No minute was charged: only the photo's 10 coins left his balance.
        assertEquals(50, field(host, man, "coins"));

        // a call record is kept in the chat of the side that reports it only
        String data = "{\"data_type\":\"chat\",\"status\":\"end\",\"chat_type\":\"video\",\"content\":\"ok\",\"isAnswer\":false}";
        // The record is URL-encoded into the query and reported by the man only.
        JSONObject report = host.api(man, "/chat/report?to_uid=" + her.getString("uid") + "&data=" + java.net.URLEncoder.encode(data, "UTF-8"));
        assertNotNull(report.getString("chat_text_id"));
        String list = "/user/info?infos=msg_list&uid=";
        // One record on the reporter's side, none on hers.
        assertEquals(1, host.api(man, list + her.getString("uid")).getJSONObject("msg_list").getJSONArray("list").size());
        assertEquals(0, host.api(her, list + man.getString("uid")).getJSONObject("msg_list").getJSONArray("list").size());
    }

    @Test
    public void datingCallsMakeTheWomansFiguresOfToday() throws Exception {
        AppHost host = AppHost.start();
        JSONObject her = host.otherUser("13800000306");
        JSONObject man = man(host, "13800000307");
        TestCoins.credit(host.backend, man.getLongValue("uid"), 100);
        // Before any call, her dating figures for today start at "0".
        JSONObject home = host.api(her, "/room/start-dating").getJSONObject("home_user_list");
        assertEquals("0", home.getString("today_money"));

        // shown to him, called from the date and answered: a minute at her 30 points
        assertEquals(her.getString("uid"), host.api(man, "/room/join-dating").getString("id"));
        // created_from=dating places the call from the date.
        host.api(man, "/coin/chat-to?type=video&created_from=dating&uid=" + her.getString("uid"));
        assertEquals("ok", host.api(her, "/coin/chat-start?type=video&uid=" + man.getString("uid")).getString("status"));
        // The man ends the call after her answer, so exactly one minute is billed.
        host.api(man, "/coin/chat-end?type=video&uid=" + her.getString("uid"));

        home = host.api(her, "/room/start-dating").getJSONObject("home_user_list");
        // After the call, today's money is her 30 points, with one view and one chat counted.
        assertEquals("30", home.getString("today_money"));
        assertEquals("1", home.getString("today_view_count"));
        assertEquals("1", home.getString("today_chat_count"));
    }
}
