/*
 * Checks a live room end to end. The anchor starts the room through the main screen's + menu. A
 * second user is then simulated with plain clients: an MQTT client subscribed to the room topic
 * collects messages, and a separate ZegoLiveRoom instance plays the room's stream. The anchor's
 * message goes through the room's chat dialog and the watcher's through /room/send. The test
 * checks both the MQTT log and the room's rendered message list. rows and texts read that list by
 * binding every adapter item into a fresh view holder, so the result does not depend on which rows
 * are on screen. Finally a luxury gift is handed directly to the room's gift view.
 */
package com.pelvonor.chat.modules.room;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryGiftView;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.entity.ZegoStreamQuality;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A live room opened from the main screen's "+": a watcher plays the stream its anchor publishes
 * and sees the room's messages with their senders, the anchor's typed in the room and its own.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    @Test
    public void watcherSeesAnchorStreamAndMessages() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13900000411");
        JSONObject anchor = host.appUser();
        // The anchor's uid is used as both the room id and the MQTT topic suffix.
        String roomId = anchor.getString("uid");
        // a live room starts only with a cover, which the anchor set before
        host.api(anchor, "/user/set?key=room_cover&value=cover/room.jpg");

        main.findViewById(R.id.s_tab_plus).performClick();
        // The + menu is a dialog, so the test waits until the newest dialog contains the live
        // button.
        AppHost.waitFor("the + menu", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_live) != null, 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_live).performClick();
        BaseRoomActivity room = host.follow(BaseRoomActivity.class);
        AppHost.waitFor("the start-live panel", () -> room.findViewById(R.id.button_start).isShown(), 20000);
        // The agreement checkbox is ticked before start is pressed.
        room.findViewById(R.id.checkbox_agreement).performClick();
        room.findViewById(R.id.button_start).performClick();

        JSONObject watcher = host.otherUser("13900000412");
        List<JSONObject> heard = new ArrayList<>();
        // The watcher's MQTT client subscribes before any message is sent, so both messages are
        // caught. Paho delivers messages on its own thread, so heard is guarded by synchronized,
        // also where it is read below.
        MqttClient chat = host.chatClientOf(watcher);
        chat.subscribe("room/" + roomId, (topic, message) -> {
            synchronized (heard) {
                heard.add(JSON.parseObject(new String(message.getPayload(), "UTF-8")));
            }
        });
        // The /room/in response supplies room_type and the room_stream_id that is played below.
        JSONObject in = host.api(watcher, "/room/in?id=" + roomId);
        assertEquals("live", in.getString("room_type"));
        // A separate SDK instance plays as the watcher, apart from the anchor's instance inside
        // the room activity.
        ZegoLiveRoom watcherSdk = new ZegoLiveRoom();
        watcherSdk.initSDK(1, new byte[0]);
        watcherSdk.setUser(watcher.getString("uid"), "watcher");
        String[] played = new String[1];
        watcherSdk.setZegoLivePlayerCallback(new IZegoLivePlayerCallback() {
            public void onPlayStateUpdate(int stateCode, String streamID) {
                // State code 0 records the stream id; any other code clears it, so the wait passes
                // only while playback reports success.
                played[0] = stateCode == 0 ? streamID : null;
            }
            public void onPlayQualityUpdate(String streamID, ZegoStreamQuality quality) {
            }
            public void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID) {
            }
            public void onRecvEndJoinLiveCommand(String fromUserId, String fromUserName, String roomID) {
            }
            public void onVideoSizeChangedTo(String streamID, int width, int height) {
            }
        });
        // The room login's callback is ignored, and playing starts without waiting for it.
        watcherSdk.loginRoom(roomId, 2, (code, streams) -> { });
        watcherSdk.startPlayingStream(in.getString("room_stream_id"), null);
        AppHost.waitFor("the watcher to play the anchor's stream",
                () -> in.getString("room_stream_id").equals(played[0]), 20000);

        // the anchor types a message in the room, the watcher sends one
        room.findViewById(R.id.imageButton_chat).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editTextMessage)).setText("hello watcher");
        input.findViewById(R.id.buttonSendMessage).performClick();
        // Waiting for the anchor's message before the watcher sends fixes the order, so
        // heard.get(0) is the anchor's message and heard.get(1) the watcher's.
        AppHost.waitFor("the anchor's message", () -> heard.size() == 1, 10000);
        host.api(watcher, "/room/send?id=" + roomId + "&content=hello%20anchor");
        AppHost.waitFor("both messages in the anchor's room", () -> {
            String shown = rows(room.getWindow().getDecorView());
            // The watcher's message appears prefixed by its nickname and ": ". For the anchor's
            // message only the text is checked.
            return shown.contains("hello watcher") && shown.contains(watcher.getString("nickname") + ": hello anchor");
        }, 10000);
        synchronized (heard) {
            assertEquals(2, heard.size());
            assertEquals(anchor.getString("uid"), heard.get(0).getJSONObject("data").getJSONObject("user").getString("id"));
            assertEquals(watcher.getString("nickname"), heard.get(1).getJSONObject("data").getJSONObject("user").getString("nickname"));
        }

        // the anchor's own luxury gift, the room's first, plays
        RoomLuxuryGiftView luxury = room.findViewById(R.id.luxury_gift_view);
        // The gift is parsed from inline JSON, with from_uid the anchor and to_uid the watcher,
        // and passed straight to the view.
        luxury.showGift(JSON.parseObject("{\"from_uid\":" + anchor.getString("uid") + ",\"to_uid\":" + watcher.getString("uid")
                + ",\"gift_name\":\"car\",\"gift_img\":\"gift/car.png\",\"number\":1,\"effect_pic\":\"\"}", GiftModel.class), true);
        assertEquals(View.VISIBLE, luxury.getVisibility());
        // The watcher's MQTT client is disconnected at the end.
        chat.disconnect();
    }

    /** The rows of the room's message lists, each bound by the list's own adapter, one a line. */
    static String rows(View view) {
        StringBuilder all = new StringBuilder();
        // Only a RecyclerView with id messageListView is read through its adapter. Other view
        // groups are searched recursively, and any other leaf view adds nothing.
        if (view instanceof RecyclerView && view.getId() == R.id.messageListView) {
            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                // Each item gets a new holder of its own view type, bound at its position, so rows
                // that are off screen are included and the list's own holders are left untouched.
                RecyclerView.ViewHolder row = adapter.createViewHolder((RecyclerView) view, adapter.getItemViewType(i));
                adapter.bindViewHolder(row, i);
                all.append(texts(row.itemView));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(rows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /**
     * Collects the text of every TextView in the subtree, depth-first, each followed by a newline.
     * A TextView that is also a ViewGroup contributes both its own text and its children's.
     */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
