/*
 * Records a voice message in a chat with another user whose device listens on its message topic.
 * The first text-typed message must carry data of type audio. Its URL, fetched from the file
 * domain once available, must return the recorded bytes.
 */
package com.pelvonor.chat.task;

import static com.pelvonor.chat.task.UploadsHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.modules.main.MainActivity;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A voice message recorded in chat reaches the other user, who fetches the audio from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageUploadTest {

    @Test
    public void aVoiceMessageReachesTheOtherUserWhoFetchesItsBytes() throws Exception {
        AppHost host = AppHost.start();
        JSONObject other = host.otherUser("13800001604");
        MqttClient otherDevice = host.chatClientOf(other);
        // Only messages whose type is text are collected. The voice message travels under that
        // type with its data typed audio.
        List<JSONObject> received = textMessages(otherDevice, other);
        MainActivity main = host.loginByPhone("13800001605");
        ChatActivity.navToChat(main, other.getString("uid"), other.getString("nickname"), "");
        ChatActivity chat = host.follow(ChatActivity.class);
        // what the microphone recorded
        byte[] voice = "#!AMR\n voice of the test".getBytes(StandardCharsets.ISO_8859_1);
        recordVoice(chat, voice);

        AppHost.waitFor("the voice message at the other user", () -> !received.isEmpty(), 20000);
        JSONObject data = received.get(0).getJSONObject("data");
        assertEquals("audio", data.getString("type"));
        String url = data.getString("url");
        // The upload can finish after the message arrives, so the test polls until served returns
        // non-null.
        AppHost.waitFor("the voice on the file domain", () -> served(url) != null, 20000);
        assertArrayEquals(voice, served(url));
        // Disconnecting the other device's client stops it holding its connection after the test.
        otherDevice.disconnect();
    }
}
