/*
 * Drives the app's screens as a logged-in user. From the Me tab the user opens their own voice
 * room and waits for the voice fragment. Two messages then go through the chat input dialog, and
 * each is awaited in full among the room's rows, which LiveRoomTest.rows collects.
 */
package com.pelvonor.chat.modules.room;

import android.app.Dialog;
import android.widget.EditText;

import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the owner of a voice room types there reaches the room whole: with an ampersand in it, and,
 * as a normal message, longer than a flying message's 30 characters.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomTextEncodingTest {

    @Test
    public void ownerTextReachesTheRoomWhole() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13900000436");
        main.findViewById(R.id.s_tab_me).performClick();
        AppHost.waitFor("the Me tab", () -> main.findViewById(R.id.room_linear) != null, 10000);
        main.findViewById(R.id.room_linear).performClick();
        BaseRoomActivity room = host.follow(BaseRoomActivity.class);
        AppHost.waitFor("the voice room", () -> room.getSupportFragmentManager().findFragmentByTag("VoiceRoomFragment").isVisible(), 20000);
        room.findViewById(R.id.btn_chat_voice).performClick();
        // The chat button shows an input dialog, and the latest dialog recorded is that one.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editTextMessage)).setText("fish & chips");
        // The wait looks for the whole string, so a message cut at the ampersand would never match
        // and the wait fails.
        input.findViewById(R.id.buttonSendMessage).performClick();
        AppHost.waitFor("the whole message in the room",
                () -> LiveRoomTest.rows(room.getWindow().getDecorView()).contains("fish & chips"), 10000);

        // typed a character at a time, the fly option off
        room.findViewById(R.id.btn_chat_voice).performClick();
        // The dialog is looked up again after the second tap, so the text goes into the dialog now
        // showing.
        EditText text = ShadowDialog.getLatestDialog().findViewById(R.id.editTextMessage);
        String message = "a normal message of more than thirty characters";
        // Appending one character at a time follows real typing, so anything reacting to each
        // change of the text runs for every character.
        for (char c : message.toCharArray()) {
            text.append(String.valueOf(c));
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSendMessage).performClick();
        AppHost.waitFor("the whole long message in the room",
                () -> LiveRoomTest.rows(room.getWindow().getDecorView()).contains(message), 10000);
    }
}
