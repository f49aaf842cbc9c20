/*
 * Drives ChatActivity under Robolectric against a local store and no server. Each test signs in as
 * ME, opens a fresh store, and seeds one message that PEER sent to ME. It then opens the chat
 * through the intent that navToChat builds, checks the title and the history, and types and sends
 * a text. The sent text must appear as a second, self-sent row, and the input must be left empty.
 */
package com.tencent.qcloud.timchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.model.Message;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.Migration;
import com.pelvonor.common.db.RealmManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * ME is the signed-in user and PEER is the other side of the chat, so the seeded message runs
     * from PEER to ME.
     */
    private static final int ME = 100;
    private static final int PEER = 42;

    @Before
    public void signInAndOpenStore() {
        // The user id is set before the store opens. The file name carries System.nanoTime(), so
        // each test opens a new, empty realm file, and rows from earlier runs never show up in the
        // counts below.
        PreferenceManager.getInstance().setUserId(ME);
        RealmManager.init(MyApplication.applicationContext, "chat_test_" + System.nanoTime() + ".realm",
                MyApplication.applicationContext.getFilesDir().getPath(), new Migration());
    }

    /** Starts ChatActivity the way HomepageActivity does and returns the intent it built. */
    private static Intent intentFromHomepage() {
        // A bare, set-up Activity is the caller. getNextStartedActivity hands back the intent
        // navToChat started, which Robolectric records instead of launching, so the test can open
        // ChatActivity with exactly that intent.
        Activity homepage = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.navToChat(homepage, String.valueOf(PEER), "Ann", "avatar/ann.png");
        return shadowOf(homepage).getNextStartedActivity();
    }

    @Test
    public void opensTheStoredChatOfTheUserAndShowsWhatIsSent() {
        // The seeded row is addressed PEER to ME and already marked SendSucc. It is the only
        // history the chat should find for PEER when it opens.
        LKMessage stored = new LKMessage();
        stored.setServer_msg_id("m1");
        stored.setChat_text_id("t1");
        stored.setMsg_uid(PEER);
        stored.setFrom_uid(PEER);
        stored.setTo_uid(ME);
        stored.setMsg_type(1);
        stored.setMsg_content("hello");
        stored.setTimestamp(1000);
        stored.setState(LKMessageStatus.SendSucc);
        ChatRepository.getInstance().insertMessages(stored);
        // Runs whatever the insert posted to the main looper, so the row is there before the
        // activity queries it.
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = intentFromHomepage();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume. Idling the looper
        // afterwards lets any history loading that was posted to the main thread finish before the
        // list is read.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(chat.isFinishing());
        // getIdentify gives the peer uid as a string, the same value passed to navToChat as its
        // first argument.
        assertEquals(String.valueOf(PEER), chat.getIdentify());
        assertEquals("Ann", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        ListView list = (ListView) chat.findViewById(R.id.s_chat_list);
        // There is one row, the seeded message, and its content is read back through the adapter's
        // Message wrapper.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("hello", ((Message) list.getAdapter().getItem(0)).getMessage().getMsg_content());

        ((EditText) chat.findViewById(R.id.s_chat_input)).setText("hi Ann");
        // Clicking send and then idling the looper lets the send's main-thread work update the
        // list before it is read again.
        chat.findViewById(R.id.s_chat_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // There are now two rows. The new text sits at index 1, after the stored one, and is
        // marked as the user's own. The input has been reset to an empty string.
        assertEquals(2, list.getAdapter().getCount());
        Message sent = (Message) list.getAdapter().getItem(1);
        assertEquals("hi Ann", sent.getMessage().getMsg_content());
        assertTrue(sent.isSelf());
        assertEquals("", ((EditText) chat.findViewById(R.id.s_chat_input)).getText().toString());
    }
}
