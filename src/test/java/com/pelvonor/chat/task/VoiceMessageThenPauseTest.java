/*
 * Sends a voice message and pauses the chat screen at once, before the send is answered. The other
 * user's device listens on its message topic. Once a text-typed message arrives there, the test
 * fetches its URL from the file domain until the audio appears, and checks the bytes equal what
 * was recorded.
 */
package com.pelvonor.chat.task;

import static com.pelvonor.chat.task.UploadsHost.*;
import static org.junit.Assert.assertArrayEquals;

import androidx.test.platform.app.InstrumentationRegistry;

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

/** A voice message sent just before the chat screen is left still has its audio uploaded. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageThenPauseTest {

    @Test
    public void theVoiceSentRightBeforeLeavingTheChatIsStillUploaded() throws Exception {
        AppHost host = AppHost.start();
        JSONObject other = host.otherUser("13800001644");
        MqttClient otherDevice = host.chatClientOf(other);
        // The subscription is made before the send, so a message cannot arrive before the list
        // starts collecting.
        List<JSONObject> received = textMessages(otherDevice, other);
        MainActivity main = host.loginByPhone("13800001645");
        ChatActivity.navToChat(main, other.getString("uid"), other.getString("nickname"), "");
        ChatActivity chat = host.follow(ChatActivity.class);
        // ISO-8859-1 maps each character to one byte, so the expected bytes are exactly these
        // characters.
        byte[] voice = "#!AMR\n voice sent before leaving".getBytes(StandardCharsets.ISO_8859_1);
        recordVoice(chat, voice);
        // the user leaves the chat at once, before the server has answered the send
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);

        AppHost.waitFor("the voice message at the other user", () -> !received.isEmpty(), 20000);
        String url = received.get(0).getJSONObject("data").getString("url");
        // The message can arrive before the file is served, so the test polls until the URL stops
        // giving a 404.
        AppHost.waitFor("the voice on the file domain", () -> served(url) != null, 20000);
        assertArrayEquals(voice, served(url));
        otherDevice.disconnect();
    }
}
