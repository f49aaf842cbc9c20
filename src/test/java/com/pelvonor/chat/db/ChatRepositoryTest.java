/*
 * Exercises ChatRepository against a new Realm store for each test. Conversations go in as the im
 * model through asynchronous writes that report to an IOnDbSaveListener. They come back as the db
 * model through synchronous queries. The save and await helpers turn each write into a blocking
 * step: await pumps the main looper until saveSuccess sets its flag, so every query sees the
 * finished write. The tests cover ordering by updated time, replacement on the same uid, resetting
 * unreads, deletion, and a draft that survives a list update from the server.
 */
package com.pelvonor.chat.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.db.models.LKChatMessage;
import com.pelvonor.common.db.RealmManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatRepositoryTest {
    private final ChatRepository repository = ChatRepository.getInstance();

    @Before
    public void openStore() {
        // The store name takes System.nanoTime(), so two tests never share a name.
        Application app = RuntimeEnvironment.getApplication();
        // A store of its own per run: the in-memory store lives as long as the process.
        RealmManager.init(app, "chat_test_" + System.nanoTime() + ".realm", app.getFilesDir().getPath(), new Migration());
    }

    @Test
    public void conversationsAreSavedQueriedUpdatedAndDeleted() {
        save(conversation(7, "Ann", "hi", 100));
        // Bob's time of 200 is later than Ann's 100, which is why uid 8 is first in the list
        // checked below.
        save(conversation(8, "Bob", "yo", 200));

        LKChatMessage ann = repository.queryChatMessage(7);
        assertEquals("Ann", ann.getNickname());
        assertEquals("hi", ann.getLast_msg());
        // The 3 comes from the fixed setUnreads(3) in conversation().
        assertEquals(3, ann.getUnreads());
        assertEquals(8, repository.getChatMesageList().get(0).getUid());

        // Saving the same uid again replaces the stored row, and a newer time moves it first.
        save(conversation(7, "Ann B", "bye", 300));
        List<LKChatMessage> list = repository.getChatMesageList();
        // Two rows, not three: the second save of uid 7 replaced its row.
        assertEquals(2, list.size());
        // Ann's new time of 300 is now later than Bob's 200, so uid 7 moves ahead of uid 8.
        assertEquals(7, list.get(0).getUid());
        assertEquals("Ann B", list.get(0).getNickname());
        assertEquals("bye", repository.getChatMessageLastMessage(7));

        AtomicBoolean read = new AtomicBoolean();
        // Resets the unread count of uid 7 in the background; the query below runs only after the
        // callback.
        repository.updateChatMessageUnreadsById(7, listener(read));
        await(read);
        assertEquals(0, repository.queryChatMessage(7).getUnreads());

        AtomicBoolean deleted = new AtomicBoolean();
        repository.delChatMessageById(7, listener(deleted));
        await(deleted);
        // uid 7 is gone after the delete, leaving only Bob's row.
        assertNull(repository.queryChatMessage(7));
        assertEquals(1, repository.getChatMesageList().size());
    }

    @Test
    public void aDraftOutlivesTheConversationListFromTheServer() {
        // The im model is the type the repository saves; queries return the db model, whose
        // getLast_msg gives the text.
        com.pelvonor.chat.common.im.model.LKChatMessage typed = conversation(7, "Ann", "hi", 100);
        // The draft rides on the last-message bean of the first save.
        typed.getLast_msg().setDraft("see you at");
        save(typed);

        // the server's list of changed conversations carries no drafts
        AtomicBoolean saved = new AtomicBoolean();
        // This conversation from the server carries the newer text but no draft.
        repository.insertOrUpdateChatMessageList(Arrays.asList(conversation(7, "Ann", "bye", 200)), listener(saved));
        await(saved);
        assertEquals("bye", repository.queryChatMessage(7).getLast_msg());
        // The draft saved earlier is kept even though the list update replaced the text.
        assertEquals("see you at", repository.queryChatMessage(7).getDraft());
    }

    /**
     * Blocks until the write reports success, so the next line sees it stored.
     */
    private void save(com.pelvonor.chat.common.im.model.LKChatMessage message) {
        AtomicBoolean saved = new AtomicBoolean();
        repository.insertOrUpdateChatMessage(message, listener(saved));
        await(saved);
    }

    /**
     * Unreads are always 3; updatedAt alone sets the conversation's place in the list.
     */
    private static com.pelvonor.chat.common.im.model.LKChatMessage conversation(long uid, String nickname, String text, long updatedAt) {
        com.pelvonor.chat.common.im.model.LKChatMessage.LastMsgBean last = new com.pelvonor.chat.common.im.model.LKChatMessage.LastMsgBean();
        last.setContent(text);
        com.pelvonor.chat.common.im.model.LKChatMessage message = new com.pelvonor.chat.common.im.model.LKChatMessage();
        message.setUid(uid);
        message.setNickname(nickname);
        message.setLast_msg(last);
        message.setUnreads(3);
        message.setUpdated_at(updatedAt);
        return message;
    }

    /**
     * savFail does nothing, so a failed write shows up as await's timed-out assertion.
     */
    private static IOnDbSaveListener listener(final AtomicBoolean done) {
        return new IOnDbSaveListener() {
            @Override
            public void saveSuccess() {
                done.set(true);
            }

            @Override
            public void savFail() {
            }
        };
    }

    /** Lets the background write finish and its callback run on the main looper. */
    private static void await(AtomicBoolean done) {
        // After 5 s the loop gives up and the assertion below reports the failure.
        long end = System.currentTimeMillis() + 5000;
        while (!done.get() && System.currentTimeMillis() < end) {
            // Runs callbacks posted to the main looper, where the write's success is delivered.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the background write thread time to run between idles.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt stops the wait early and falls through to the assertion.
                break;
            }
        }
        assertTrue("the write did not report success", done.get());
    }
}
