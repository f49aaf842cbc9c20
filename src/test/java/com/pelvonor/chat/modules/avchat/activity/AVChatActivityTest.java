/*
 * Drives an incoming video call end to end under Robolectric. Two backend users are created and
 * the app is set up as one of them. The other places a paid call through the backend, and the
 * chat_to message that would come from the chat server is handed straight to the call controller.
 * The call screen the controller starts is caught from the shadow application and built from that
 * intent. Tapping its answer button must move the controller's shared singleton status from
 * incoming to established, and the screen must stay open.
 */
package com.pelvonor.chat.modules.avchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.avchat.manager.AVChatController.AVChatStatus;
import com.pelvonor.stub.backend.TestCoins;
import com.zego.livedemo5.ZegoApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A call coming in (the chat server's chat_to message) opens the call screen ringing, and
 * answering it there puts the call through.
 */
@RunWith(RobolectricTestRunner.class)
public class AVChatActivityTest {

    @Test
    public void incomingCallIsAnsweredOnTheCallScreen() throws Exception {
        AppHost host = AppHost.start();
        JSONObject me = host.otherUser("13800000203");
        JSONObject peer = host.otherUser("13800000204");
        // Sets the callee as the app's user directly in the preferences, with no login screen. The
        // gender and the SDK setup that follow complete that state before any call code runs.
        PreferenceManager.getInstance().setUserId(me.getIntValue("uid"));
        PreferenceManager.getInstance().setUserToken(me.getString("token"));
        PreferenceManager.getInstance().setUserGender(2);
        ZegoApiManager.getInstance().initSDK();
        ZegoApiManager.getInstance().initUserInfo(me.getString("uid"), "A#tester");

        // the peer places the call (the backend keeps it) with coins test code credits
        TestCoins.credit(host.backend, peer.getLongValue("uid"), 100);
        // The coin_chat_id returned here is copied into the message below, which links the ringing
        // screen to the call the backend holds.
        JSONObject placed = host.api(peer, "/coin/chat-to?type=video&uid=" + me.getString("uid"));
        org.json.JSONObject data = new org.json.JSONObject().put("uid", peer.getString("uid"))
                .put("coin_chat_id", placed.getString("coin_chat_id"))
                .put("nickname", peer.getString("nickname")).put("avatar", "").put("chat_type", "video")
                .put("stream_id", "s-" + peer.getString("uid"));
        AVChatController.getInstance().onNewMessageByChatTo(new org.json.JSONObject().put("type", "chat_to").put("data", data));
        // getNextStartedActivity hands back the intent the controller launched. A null here means
        // the message never opened the call screen.
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertNotNull(intent);
        AVChatActivity screen = Robolectric.buildActivity(AVChatActivity.class, intent).setup().get();
        // The status is read only after setup(), so creating the screen must leave the call still
        // incoming.
        assertEquals(AVChatStatus.eAVChatIncoming, AVChatController.getInstance().mAvChatStatus);

        screen.findViewById(R.id.receive).performClick();
        // Answering completes asynchronously, so the status is polled for up to 20 seconds instead
        // of being asserted at once.
        AppHost.waitFor("the call to be put through",
                () -> AVChatController.getInstance().mAvChatStatus == AVChatStatus.eAVChatEstablish, 20000);
        assertFalse(screen.isFinishing());
    }
}
