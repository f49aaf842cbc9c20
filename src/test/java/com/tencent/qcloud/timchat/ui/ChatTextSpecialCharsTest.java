/*
 * Sends a text holding '&', '#', '+' and '%' from ChatActivity to another user. The other user's
 * MQTT client, subscribed to her user topic, must receive the content exactly as it was typed.
 * Only payloads whose type is "text" are kept, so anything else the chat sends on that topic is
 * left out of the check.
 */
package com.tencent.qcloud.timchat.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A text holding '&', '#', '+' and '%' reaches the other user as it was typed. */
@RunWith(RobolectricTestRunner.class)
public class ChatTextSpecialCharsTest {

    @Test
    public void textWithAmpersandAndHashReachesTheOtherUserWhole() throws Exception {
        AppHost host = AppHost.start();
        JSONObject other = host.otherUser("13800000004");
        // The uid is read as a long and used both for the topic name user/<uid> and, as a string,
        // for navToChat.
        long otherUid = other.getLongValue("uid");
        MqttClient otherDevice = host.chatClientOf(other);
        List<JSONObject> otherReceived = new CopyOnWriteArrayList<>();
        otherDevice.subscribe("user/" + otherUid, 0, (topic, msg) -> {
            JSONObject received = JSON.parseObject(new String(msg.getPayload(), StandardCharsets.UTF_8));
            // Drops payloads of any other type, so otherReceived.get(0) is the first text that
            // arrived.
            if ("text".equals(received.getString("type"))) {
                otherReceived.add(received);
            }
        });

        Activity main = host.loginByPhone("13800000005");
        ChatActivity.navToChat(main, String.valueOf(otherUid), other.getString("nickname"), "");
        Activity chat = host.follow(ChatActivity.class);
        ((EditText) chat.findViewById(R.id.s_chat_input)).setText("Tom & Jerry #1 +50%");
        chat.findViewById(R.id.s_chat_send).performClick();

        // Polls for up to 20 seconds, then compares the first text's data.content with the typed
        // string, exactly and character by character.
        AppHost.waitFor("the message at the other user", () -> !otherReceived.isEmpty(), 20000);
        assertEquals("Tom & Jerry #1 +50%", otherReceived.get(0).getJSONObject("data").getString("content"));
        otherDevice.disconnect();
    }
}
