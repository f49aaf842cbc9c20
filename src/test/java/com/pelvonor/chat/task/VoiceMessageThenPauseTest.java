package com.pelvonor.chat.task;

import static com.pelvonor.chat.task.UploadsHost.*;
import static org.junit.Assert.assertArrayEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A voice message sent just before the chat screen is left still has its audio uploaded. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageThenPauseTest {

    @Test
    public void theVoiceSentRightBeforeLeavingTheChatIsStillUploaded() throws Exception {
        AppHost host = AppHost.start();
        JSONObject other = host.otherUser("13800001644");
        MqttClient otherDevice = host.chatClientOf(other);
        List<JSONObject> received = new CopyOnWriteArrayList<>();
        otherDevice.subscribe("user/" + other.getString("uid"), 0, (topic, msg) -> {
            JSONObject m = JSON.parseObject(new String(msg.getPayload(), StandardCharsets.UTF_8));
            if ("text".equals(m.getString("type"))) {
                received.add(m);
            }
        });
        MainActivity main = host.loginByPhone("13800001645");
        ChatActivity.navToChat(main, other.getString("uid"), other.getString("nickname"), "");
        ChatActivity chat = host.follow(ChatActivity.class);
        chat.findViewById(R.id.s_chat_voice_toggle).performClick();

        View record = chat.findViewById(R.id.s_chat_voice_record);
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        byte[] voice = "#!AMR\n voice sent before leaving".getBytes(StandardCharsets.ISO_8859_1);
        Files.write(((File) ReflectionHelpers.getField(chat, "voiceFile")).toPath(), voice);
        Thread.sleep(1100);
        record.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 10, 10, 0));
        // the user leaves the chat at once, before the server has answered the send
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);

        AppHost.waitFor("the voice message at the other user", () -> !received.isEmpty(), 20000);
        String url = received.get(0).getJSONObject("data").getString("url");
        AppHost.waitFor("the voice on the file domain", () -> served(url) != null, 20000);
        assertArrayEquals(voice, served(url));
        otherDevice.disconnect();
    }
}
