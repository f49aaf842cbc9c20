package com.pelvonor.chat.modules.main;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unread chat messages: the messages tab counts them, and reading a conversation clears its row. */
@RunWith(RobolectricTestRunner.class)
public class UnreadCountTest {

    @Test
    public void theTabCountsUnreadMessagesAndReadingAConversationClearsItsRow() throws Exception {
        AppHost host = AppHost.start();
        JSONObject a = host.otherUser("13800000031");
        JSONObject b = host.otherUser("13800000032");
        MainActivity main = host.loginByPhone("13800000033");
        long me = PreferenceManager.getInstance().getUserId();
        AppHost.waitFor("the app's chat connection", () -> host.backend.chatConnected(me), 20000);

        // three messages from a, two from b, while the index tab shows: the messages tab counts them
        TextView badge = (TextView) main.findViewById(R.id.s_tab_msg_unread);
        JSONObject[] senders = {a, a, a, b, b};
        for (int i = 0; i < senders.length; i++) {
            host.api(senders[i], "/coin/text?to_uid=" + me + "&content=hello" + i);
            String count = String.valueOf(i + 1);
            AppHost.waitFor("the tab's count " + count, () -> badge.getVisibility() == View.VISIBLE
                    && count.contentEquals(badge.getText()), 20000);
        }

        // a's conversation row shows 3; reading it clears the row, and the tab counts b's 2
        main.findViewById(R.id.s_tab_msg).performClick();
        View[] row = new View[1];
        AppHost.waitFor("a's conversation row", () -> (row[0] = rowOf(main, a.getString("nickname"))) != null, 10000);
        TextView rowUnread = (TextView) row[0].findViewById(R.id.unread_num);
        assertEquals("3", rowUnread.getText().toString());
        row[0].performClick();
        host.follow(ChatActivity.class);
        AppHost.waitFor("a's row without a count and the tab's count 2", () -> "2".contentEquals(badge.getText())
                && rowOf(main, a.getString("nickname")).findViewById(R.id.unread_num).getVisibility() == View.INVISIBLE, 20000);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    private static View rowOf(MainActivity main, String nickname) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
            if (name != null && nickname.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
