/*
 * Runs one guest of a locked voice room through the app's screens, while the owner and a second
 * guest act only through API calls. The owner opens and locks the room before the app user logs
 * in. The app user finds the room in the index's voice-room list by the owner's nickname and gets
 * past two password dialogs. The app user is then muted, sees the room unlock and is finally put
 * out when the owner stops the room. The second guest listens over MQTT to check that the kick
 * message names it.
 */
package com.pelvonor.chat.modules.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A guest of a locked voice room, entered from the index's voice-room list: the wrong password is
 * refused, the right one enters; once the owner mutes the guest, the guest's next message is
 * refused; once the owner removes the password, another guest enters without one; when the owner
 * stops the room, both guests are put out of it.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomGuestTest {

    @Test
    public void guestOfLockedVoiceRoom() throws Exception {
        AppHost host = AppHost.start();
        JSONObject owner = host.otherUser("13900000421");
        JSONObject guest2 = host.otherUser("13900000423");
        String roomId = owner.getString("uid");
        host.api(owner, "/room/in?id=" + roomId);
        // Locking before the app user logs in means both the list entry and the app's room-in see
        // a locked room.
        host.api(owner, "/room/set-password?password=2468");

        MainActivity main = host.loginByPhone("13900000422");
        // The app user's uid, read from preferences after login, is the uid the owner mutes below.
        String me = String.valueOf(PreferenceManager.getInstance().getUserId());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_index)).getChildAt(0);
        // The fourth child of the index's tab bar leads to the voice-room list.
        tabs.getChildAt(3).performClick();
        // Rows exist only after the list loads, so the row is searched on each poll and once more
        // for the click.
        AppHost.waitFor("the locked room in the voice-room list", () -> roomRow(main.findViewById(R.id.lrv_one_to_one_list), owner.getString("nickname")) != null, 20000);
        roomRow(main.findViewById(R.id.lrv_one_to_one_list), owner.getString("nickname")).performClick();

        // The first dialog gets a wrong password. The dialog then shown under the second title
        // gets the right one, and only after that does the room screen start.
        typePassword("需要密码", "1111");
        typePassword("密码错误", "2468");
        BaseRoomActivity room = host.follow(BaseRoomActivity.class);
        AppHost.waitFor("the voice room", () -> room.getSupportFragmentManager().findFragmentByTag("VoiceRoomFragment").isVisible(), 20000);

        // The mute goes through the API, so the app has to show the server's refusal of the next
        // send as that exact toast.
        host.api(owner, "/room/shut-up?id=" + roomId + "&uid=" + me);
        room.findViewById(R.id.btn_chat_voice).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editTextMessage)).setText("can you hear me");
        input.findViewById(R.id.buttonSendMessage).performClick();
        AppHost.waitFor("the refusal", () -> "你已被禁言".equals(ShadowToast.getTextOfLatestToast()), 10000);

        host.api(owner, "/room/remove-password");
        // The password is removed through the API, so the wait polls the room state the app keeps
        // until room_lock reads 0.
        AppHost.waitFor("the room unlocked", () -> "0".equals(RoomController.getInstance().getRoomManager().getRoomStateInfo().getRoom_lock()), 10000);
        assertEquals("ok", host.api(guest2, "/room/in?id=" + roomId).getString("status"));

        // Messages arrive on the MQTT client's thread, so the list is locked both when one is
        // added and when the wait scans it.
        List<JSONObject> heard = new ArrayList<>();
        MqttClient chat = host.chatClientOf(guest2);
        // The subscription comes before the stop, so the kick message is not sent before anyone
        // listens.
        chat.subscribe("room/" + roomId, (topic, message) -> {
            synchronized (heard) {
                heard.add(JSON.parseObject(new String(message.getPayload(), "UTF-8")));
            }
        });
        // Stopping the room must both finish the app user's screen and send a room_kick whose
        // data.user.id is the second guest's uid.
        host.api(owner, "/room/stop?uid=" + roomId + "&day=0&content=");
        AppHost.waitFor("the guest put out of the stopped room", room::isFinishing, 10000);
        AppHost.waitFor("the other guest told", () -> {
            synchronized (heard) {
                return heard.stream().anyMatch(m -> "room_kick".equals(m.getString("type"))
                        && guest2.getString("uid").equals(m.getJSONObject("data").getJSONObject("user").getString("id")));
            }
        }, 10000);
        // After the stop, the room's user list counts no one.
        assertEquals(0, host.api(guest2, "/room/user-list?id=" + roomId).getIntValue("count"));
        chat.disconnect();
    }

    /** Types a password in the password dialog the app shows with this title, and confirms it. */
    private static void typePassword(String title, String password) throws InterruptedException {
        // Waiting for a showing dialog with this exact title tells the second password dialog
        // apart from the first, which is still the latest until the app replaces it.
        AppHost.waitFor("the password dialog saying " + title, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textView_title) != null
                && title.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_title)).getText()), 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_content)).setText(password);
        dialog.findViewById(R.id.button_ok).performClick();
    }

    /** The list's row that shows this text, or null. */
    private static android.view.View roomRow(RecyclerView list, String text) {
        // findViewById may give null before the list exists; then no row is found.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (LiveRoomTest.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
