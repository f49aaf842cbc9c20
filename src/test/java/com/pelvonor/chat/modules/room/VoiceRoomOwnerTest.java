/*
 * Drives the owner side of a voice room through the app, while two guests act only through API
 * calls. The owner opens the room from the Me tab, a guest with an avatar takes seat 1, and the
 * owner mutes that guest from the seat's menu. The mute is confirmed by polling the guest's send
 * until it answers shut_up. The owner then sets and removes a password with the lock button, each
 * step confirmed by polling the second guest's room-in through roomIn. tapMenu and find look
 * through the latest showing dialog for a menu entry by its text.
 */
package com.pelvonor.chat.modules.room;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.chatroom.widget.VoiceRoomSeatView;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The room opened from Me is a voice room. Its owner mutes a guest on a seat from the seat's menu,
 * and the guest's next message is refused; the owner locks the room and removes the password from
 * the top bar, and another guest then enters without one.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomOwnerTest {

    @Test
    public void ownerOfVoiceRoomOpenedFromMe() throws Exception {
        AppHost host = AppHost.start();
        JSONObject guest = host.otherUser("13900000431");
        JSONObject guest2 = host.otherUser("13900000433");
        MainActivity main = host.loginByPhone("13900000432");
        main.findViewById(R.id.s_tab_me).performClick();
        AppHost.waitFor("the Me tab", () -> main.findViewById(R.id.room_linear) != null, 10000);
        main.findViewById(R.id.room_linear).performClick();
        BaseRoomActivity room = host.follow(BaseRoomActivity.class);
        AppHost.waitFor("the voice room", () -> room.getSupportFragmentManager().findFragmentByTag("VoiceRoomFragment").isVisible(), 20000);
        assertEquals("voice", RoomController.getInstance().getRoomManager().getRoomType());
        // The room id comes from the state RoomController kept on entering, and the guests'
        // requests below use it.
        String roomId = RoomController.getInstance().getRoomManager().getRoomId();

        // a seat shows (and its menu offers) only a user with an avatar
        host.api(guest, "/user/update?avatar=avatar/guest.jpg");
        host.api(guest, "/room/in?id=" + roomId);
        // The guest enters and takes seat 1 through the API, with no action in the app, so the
        // wait polls the seat's shown name until it matches.
        host.api(guest, "/room/start-talk?id=" + roomId + "&seat=1");
        VoiceRoomSeatView seats = RoomController.getInstance().getBaseRoomHelper().getVoiceRoomPresenter()
                .getWidgetsHelper().getVoiceRoomSeatView();
        AppHost.waitFor("the guest on seat 1", () -> guest.getString("nickname").contentEquals(seats.getSeatNameText(1).getText()), 10000);
        room.findViewById(R.id.seat1).performClick();
        tapMenu("禁言");
        // Each poll sends another message, so messages sent before the mute takes hold simply go
        // through. The wait ends at the first shut_up answer.
        AppHost.waitFor("the guest muted", () -> {
            try {
                return "shut_up".equals(host.api(guest, "/room/send?id=" + roomId + "&content=hi").getString("err_code"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000);

        // Typing 2468 in the lock dialog and confirming sets the password, which shows up as
        // need_password for the second guest.
        room.findViewById(R.id.imageButton_lock).performClick();
        Dialog lock = ShadowDialog.getLatestDialog();
        ((EditText) lock.findViewById(R.id.dialog_voice_room_edit)).setText("2468");
        lock.findViewById(R.id.dialog_voice_room_comfirm).performClick();
        AppHost.waitFor("the room locked", () -> "need_password".equals(roomIn(host, guest2, roomId)), 10000);
        // A second tap on the lock button, with the room now locked, shows a dialog with an unlock
        // entry.
        room.findViewById(R.id.imageButton_lock).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_voice_room_set_room_unlock).performClick();
        AppHost.waitFor("the other guest let in without a password", () -> roomIn(host, guest2, roomId) == null, 10000);
    }

    /** The err_code of this user's room-in request, or null when let in. */
    private static String roomIn(AppHost host, JSONObject user, String roomId) {
        try {
            return host.api(user, "/room/in?id=" + roomId).getString("err_code");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the entry of the menu the app shows that reads this text. */
    private static void tapMenu(String text) throws InterruptedException {
        // The one-element array lets the wait's lambda hand the found view out, since a lambda may
        // only read effectively final locals.
        View[] entry = new View[1];
        AppHost.waitFor("the menu entry " + text, () -> {
            Dialog menu = ShadowDialog.getLatestDialog();
            // Before the menu shows, the latest dialog may be null or already dismissed; both
            // count as not found yet.
            entry[0] = menu == null || !menu.isShowing() ? null : find(menu.getWindow().getDecorView(), text);
            return entry[0] != null;
        }, 10000);
        entry[0].performClick();
    }

    /**
     * Depth-first search: a TextView whose text equals the given text is returned. Otherwise each
     * child of a ViewGroup is searched in order and the first hit wins, with null when nothing
     * matches.
     */
    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
