package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another user's empty photo list invites her to upload (/user/send-msg): a notice in her conversation list. */
@RunWith(RobolectricTestRunner.class)
public class PhotoInviteTest {

    @Test
    public void invitationFromHerEmptyPhotoListShowsInHerConversationList() throws Exception {
        AppHost host = AppHost.start();
        JSONObject her = host.otherUser("13800000321");
        MqttClient herDevice = host.chatClientOf(her);
        List<JSONObject> herHeard = new CopyOnWriteArrayList<>();
        herDevice.subscribe("user/" + her.getString("uid"), 0,
                (topic, msg) -> herHeard.add(JSON.parseObject(new String(msg.getPayload(), StandardCharsets.UTF_8))));
        MainActivity main = host.loginByPhone("13800000322");

        // her photo list, as her homepage opens it
        main.startActivity(new Intent(main, PhotoListActivity.class).putExtra("uid", her.getIntValue("uid")));
        Activity photos = host.follow(PhotoListActivity.class);
        View invite = photos.findViewById(R.id.err_btn);
        AppHost.waitFor("her empty photo list", () -> invite.getVisibility() == View.VISIBLE
                && "邀请上传".contentEquals(((TextView) invite).getText()), 10000);
        invite.performClick();

        AppHost.waitFor("the invitation on her device", () -> !herHeard.isEmpty(), 10000);
        assertEquals("custom", herHeard.get(0).getJSONObject("data").getString("data_type"));
        JSONArray conversations = host.api(her, "/user/info?infos=chat_list&last_time=0")
                .getJSONObject("chat_list").getJSONArray("list");
        assertEquals(1, conversations.size());
        JSONObject conversation = conversations.getJSONObject(0);
        assertEquals(PreferenceManager.getInstance().getUserId(), conversation.getIntValue("uid"));
        assertTrue(conversation.getJSONObject("last_msg").getString("content").contains("邀请你上传私照"));
        assertEquals("photo/create", conversation.getJSONObject("last_msg").getJSONArray("custom").getJSONObject(0).getString("action"));
        herDevice.disconnect();
    }
}
