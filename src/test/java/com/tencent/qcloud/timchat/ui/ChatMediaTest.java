/*
 * Checks what a private chat sends besides text. Another user's device subscribes over MQTT to her
 * user topic and collects each payload. The app user logs in, creates a private photo through the
 * API, and opens the chat. From there the test sends a gif face and sends the photo through
 * PrivatePhotoAction, and each one must reach her device. It then opens the background list and
 * counts its rows. Results that arrive asynchronously are polled with AppHost.waitFor, with a
 * 10-second limit each.
 */
package com.tencent.qcloud.timchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.main.MainActivity;
import com.tencent.qcloud.timchat.model.PrivatePhotoAction;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** What a private chat offers and sends besides text: gif faces, a private photo, backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    /**
     * Assigned in the test, and disconnected by goOffline after it.
     */
    private MqttClient herDevice;

    @After
    public void goOffline() throws Exception {
        herDevice.disconnect();
    }

    /**
     * Returns the first payload whose data object has the given data_type, or null when none
     * matches or a payload has no data. It is called again on each poll, because payloads keep
     * arriving on the MQTT callback thread.
     */
    private static JSONObject heard(List<JSONObject> heard, String dataType) {
        for (JSONObject msg : heard) {
            JSONObject data = msg.getJSONObject("data");
            if (data != null && dataType.equals(data.getString("data_type"))) {
                return msg;
            }
        }
        return null;
    }

    @Test
    public void chatOffersGifFacesAndBackgroundsAndSendsAPrivatePhoto() throws Exception {
        AppHost host = AppHost.start();
        JSONObject her = host.otherUser("13800000323");
        herDevice = host.chatClientOf(her);
        // A CopyOnWriteArrayList is used because the MQTT callback thread appends to it while the
        // test thread iterates over it in heard().
        List<JSONObject> herHeard = new CopyOnWriteArrayList<>();
        herDevice.subscribe("user/" + her.getString("uid"), 0,
                (topic, msg) -> herHeard.add(JSON.parseObject(new String(msg.getPayload(), StandardCharsets.UTF_8))));
        MainActivity main = host.loginByPhone("13800000324");
        JSONObject me = host.appUser();
        // Creates one private photo priced at 20, then reads its id back as the first entry of the
        // user's photo_list.
        host.api(me, "/photo/create?photos=mine.jpg&price=20");
        int photo = host.api(me, "/user/info?infos=photo_list").getJSONArray("photo_list").getJSONObject(0).getIntValue("id");
        List<LKMessage> sent = new CopyOnWriteArrayList<>();
        // Only LKMessage events with msg_type 4 are kept. The last check reads the first of these
        // and expects it to carry the photo that was created, mine.jpg.
        LKMessageEvent.getInstance().addObserver((o, arg) -> {
            if (arg instanceof LKMessage && ((LKMessage) arg).getMsg_type() == 4) {
                sent.add((LKMessage) arg);
            }
        });
        ChatActivity.navToChat(main, her.getString("uid"), her.getString("nickname"), "");
        Activity chat = host.follow(ChatActivity.class);

        // the gif faces offered, one of them sent
        chat.findViewById(R.id.s_chat_gif).performClick();
        RecyclerView grid = chat.findViewById(R.id.s_chat_gif_list);
        // The gif grid fills asynchronously, so the test waits until its adapter reports at least
        // one item.
        AppHost.waitFor("the gif faces", () -> grid.getAdapter().getItemCount() > 0, 10000);
        // The grid is measured and laid out at 1080 wide and at most 1920 tall, so RecyclerView
        // creates its child views. Without this, getChildAt(0) would have no view to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        grid.getChildAt(0).performClick();
        AppHost.waitFor("the gif face on her device", () -> heard(herHeard, "gif_face") != null, 10000);
        // The gif face must reach her as a data_type "gif_face" payload, and its file_name must
        // end in .gif.
        assertTrue(heard(herHeard, "gif_face").getJSONObject("data").getString("file_name").endsWith(".gif"));

        // a photo of the user's private album, sent as the chat sends the one picked: at her
        // device, and sent in the chat
        User to = new User();
        to.setUid(her.getIntValue("uid"));
        to.setNickname(her.getString("nickname"));
        PrivatePhotoAction.sendPhoto(chat, to, photo);

        AppHost.waitFor("the photo on her device", () -> heard(herHeard, "private_photo") != null, 10000);
        // Her payload must carry the same photo id that was read from photo_list.
        assertEquals(photo, heard(herHeard, "private_photo").getJSONObject("data").getIntValue("id"));
        // The sent message must reach SendSucc and carry a photo whose filename is mine.jpg.
        AppHost.waitFor("the photo sent", () -> !sent.isEmpty() && sent.get(0).getState() == LKMessageStatus.SendSucc
                && sent.get(0).getPhoto() != null && "mine.jpg".equals(sent.get(0).getPhoto().getFilename()), 10000);

        // the backgrounds the chat offers
        chat.findViewById(R.id.topBarRightBtn).performClick();
        // AppHost.withText finds the view with that text in the latest dialog, and clicking it
        // opens ChatBackgroundActivity.
        AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "聊天背景").performClick();
        Activity backgrounds = host.follow(ChatBackgroundActivity.class);
        RecyclerView list = backgrounds.findViewById(R.id.lrv_one_to_one_list);
        // the list's own adapter wraps the backgrounds with a refresh header and a loading footer
        AppHost.waitFor("the backgrounds", () -> list.getAdapter().getItemCount() > 2, 10000);
        // There are 6 backgrounds, plus the header and footer the list's adapter adds, for 8
        // items. The wait for more than 2 items ensures the backgrounds themselves have loaded,
        // not only the two wrappers.
        assertEquals(6 + 2, list.getAdapter().getItemCount());
    }
}
