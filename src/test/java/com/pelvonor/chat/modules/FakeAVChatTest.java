/*
 * Logs one user in by phone while another user's chat client is online. It then advances
 * Robolectric's main looper until the app starts FakeChatActivity, captures that intent, and
 * builds the screen from it to read the nickname and price labels. The other user's device exists
 * only to be online; whatever it receives is ignored. AppHost.waitFor retries the search with a
 * limit of 30000.
 */
package com.pelvonor.chat.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.avchat.activity.FakeChatActivity;

import java.time.Duration;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The server's video-call invitation, asked for by the main screen, rings as FakeChatActivity. */
@RunWith(RobolectricTestRunner.class)
public class FakeAVChatTest {

    @Test
    public void invitationFromAnOnlineWomanOpensTheRingingScreen() throws Exception {
        AppHost host = AppHost.start();
        JSONObject her = host.otherUser("13800000311");
        MqttClient herDevice = host.chatClientOf(her);
        // The empty listener still subscribes her own topic, and this happens before the app user
        // logs in, so she is online when the invitation is chosen.
        herDevice.subscribe("user/" + her.getString("uid"), 0, (topic, msg) -> { });
        host.loginByPhone("13800000312");

        // asked 10 s after the main screen starts, shown first_at seconds after the answer; the
        // clock goes on with a frame a second (the screens' endless animations draw every frame)
        ShadowChoreographer.setFrameDelay(Duration.ofSeconds(1));
        // A one-slot array lets the lambda keep the intent it finds, since a captured local must
        // be effectively final.
        Intent[] opened = new Intent[1];
        AppHost.waitFor("the invitation's screen", () -> {
            // Each poll moves the fake clock on 5 s and then drains every intent started so far.
            // If several FakeChatActivity intents appear, the last one wins.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            for (Intent i = shadowOf(host.app).getNextStartedActivity(); i != null; i = shadowOf(host.app).getNextStartedActivity()) {
                if (FakeChatActivity.class.getName().equals(i.getComponent().getClassName())) {
                    opened[0] = i;
                }
            }
            return opened[0] != null;
        }, 30000);
        // The intent is only recorded, never run by Robolectric, so the screen is built from it
        // here and taken through its full start.
        FakeChatActivity screen = Robolectric.buildActivity(FakeChatActivity.class, opened[0]).setup().get();
        assertEquals(her.getString("nickname"), ((TextView) screen.findViewById(R.id.tv_fake_nickname)).getText().toString());
        // The price label shows the per-minute coin price text exactly as given.
        assertEquals("60金币/分钟", ((TextView) screen.findViewById(R.id.tv_fake_price)).getText().toString());
        herDevice.disconnect();
    }
}
