package com.tencent.qcloud.timchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.LKChatMessage;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A text sent from ChatActivity travels the stand-in backend and its broker, to the other user and back. */
@RunWith(RobolectricTestRunner.class)
public class ChatThroughBrokerTest {

    @Test
    public void textSentToAnotherUserComesBackThroughTheBrokerIntoTheConversationList() throws Exception {
        AppHost host = AppHost.start();
        // the other user, on another device, listening on the topic the API gave it
        JSONObject other = host.otherUser("13800000002");
        long otherUid = other.getLongValue("uid");
        MqttClient otherDevice = host.chatClientOf(other);
        List<JSONObject> otherReceived = new CopyOnWriteArrayList<>();
        otherDevice.subscribe("user/" + otherUid, 0, (topic, msg) -> {
            JSONObject received = JSON.parseObject(new String(msg.getPayload(), StandardCharsets.UTF_8));
            // the chat also tells the other user while the text is typed ("typing", not kept)
            if ("text".equals(received.getString("type"))) {
                otherReceived.add(received);
            }
        });

        // this app's user logs in; the app then connects to the broker the API hands out
        Activity login = host.launch();
        UserHelper.getInstance().setOnLoginListener(null);
        UserHelper.getInstance().login(login, host.requestSmsCode("13800000003"), "13800000003", false);
        AppHost.waitFor("the app's chat connection", () -> PreferenceManager.getInstance().getUserId() > 0
                && host.backend.chatConnected(PreferenceManager.getInstance().getUserId()), 20000);

        // a message that arrives through the broker comes as a new, already-sent message
        List<LKMessage> arrived = new CopyOnWriteArrayList<>();
        LKMessageEvent.getInstance().addObserver((o, arg) -> {
            if (arg instanceof LKMessage && ((LKMessage) arg).getState() == LKMessageStatus.SendSucc) {
                arrived.add((LKMessage) arg);
            }
        });

        ChatActivity.navToChat(login, String.valueOf(otherUid), other.getString("nickname"), "");
        Activity chat = host.follow(ChatActivity.class);
        ((EditText) chat.findViewById(R.id.s_chat_input)).setText("hello there");
        chat.findViewById(R.id.s_chat_send).performClick();

        AppHost.waitFor("the message at the other user and back in the app", () -> !otherReceived.isEmpty()
                && !arrived.isEmpty() && ChatRepository.getInstance().queryChatMessage(otherUid) != null, 20000);
        assertEquals("hello there", otherReceived.get(0).getJSONObject("data").getString("content"));
        assertEquals("hello there", arrived.get(0).getMsg_content());
        assertEquals(otherUid, arrived.get(0).getMsg_uid());
        LKChatMessage conversation = ChatRepository.getInstance().queryChatMessage(otherUid);
        assertTrue(conversation.getLast_msg(), conversation.getLast_msg().contains("hello there"));
        otherDevice.disconnect();
    }
}
