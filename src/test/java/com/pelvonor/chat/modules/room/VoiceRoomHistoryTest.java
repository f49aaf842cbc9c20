/*
 * Checks that a message a guest sends through the API before the owner opens the room in the app
 * is shown once the owner's room screen comes up. The logged-in user's uid serves as the room id.
 * The guest enters and sends first, and only then does the owner open the room from the Me tab and
 * wait for the text among the room's rows.
 */
package com.pelvonor.chat.modules.room;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The one message a guest left in a voice room before its owner opened it from Me is shown to the owner. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomHistoryTest {

    @Test
    public void ownerSeesTheOneMessageLeftBeforeOpening() throws Exception {
        AppHost host = AppHost.start();
        JSONObject guest = host.otherUser("13900000434");
        MainActivity main = host.loginByPhone("13900000435");
        String roomId = host.appUser().getString("uid");
        host.api(guest, "/room/in?id=" + roomId);
        // %20 in the query is a URL-encoded space, so the rows are searched for "left before".
        host.api(guest, "/room/send?id=" + roomId + "&content=left%20before");
        main.findViewById(R.id.s_tab_me).performClick();
        AppHost.waitFor("the Me tab", () -> main.findViewById(R.id.room_linear) != null, 10000);
        main.findViewById(R.id.room_linear).performClick();
        BaseRoomActivity room = host.follow(BaseRoomActivity.class);
        AppHost.waitFor("the voice room", () -> room.getSupportFragmentManager().findFragmentByTag("VoiceRoomFragment").isVisible(), 20000);
        AppHost.waitFor("the guest's message shown to the owner",
                () -> LiveRoomTest.rows(room.getWindow().getDecorView()).contains("left before"), 10000);
    }
}
