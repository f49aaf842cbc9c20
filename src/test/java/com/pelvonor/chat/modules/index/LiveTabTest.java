/*
 * Checks the index's live tab and the search screen's room history after a phone login. Two other
 * users each enter a live room under their own id and go live through the API. The hot live list
 * must then show the speed-dating cell first, followed by their two rooms in the order they were
 * opened. Tapping the first room opens the room screen, and the backend must record one history
 * entry for the app user. The search screen must then list that room's host alone. After the test,
 * the room controller leaves the room.
 */
package com.pelvonor.chat.modules.index;

import static com.pelvonor.chat.modules.index.ScreenViews.find;
import static com.pelvonor.chat.modules.index.ScreenViews.fragment;
import static com.pelvonor.chat.modules.index.ScreenViews.row;
import static com.pelvonor.chat.modules.index.ScreenViews.texts;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.live.LiveListFragment;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.search.SearchActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The index's live tab after a phone login: the rooms other users opened under the speed-dating
 * cell, and the room entered from it among the rooms seen on the search screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {

    @After
    public void leaveRoom() {
        RoomController.getInstance().logoutBeforeRoom();
    }

    @Test
    public void liveTabListsOpenRoomsAndHistoryTheRoomEntered() throws Exception {
        AppHost host = AppHost.start();
        JSONObject a = host.otherUser("13800003001");
        JSONObject b = host.otherUser("13800003002");
        for (JSONObject anchor : Arrays.asList(a, b)) {
            // as the app opens a live room: entered as one, then gone live
            host.api(anchor, "/room/in?id=" + anchor.getString("uid") + "&room_type=live");
            host.api(anchor, "/room/start-live");
        }

        MainActivity main = host.loginByPhone("13800003000");
        // Picks the live list fragment whose arguments mark it as the hot one, because more than
        // one of these fragments may be attached.
        LiveListFragment hot = fragment(main, LiveListFragment.class, f -> f.getArguments().getBoolean("isHotType"));
        String dating = "速配 · 与TA视频约会";
        // Three names are expected: the fixed speed-dating cell plus the two rooms opened above.
        AppHost.waitFor("the open rooms", () -> texts(hot.getView(), R.id.s_live_name).size() == 3, 20000);
        assertEquals(Arrays.asList(dating, a.getString("nickname"), b.getString("nickname")),
                texts(hot.getView(), R.id.s_live_name));

        row(find(hot.getView(), R.id.s_live_name, a.getString("nickname"))).performClick();
        host.follow(BaseRoomActivity.class);
        JSONObject me = host.appUser();
        // The history entry is written over the network after entering, so it is polled. The API
        // call's checked exception is rethrown unchecked because the wait's condition cannot
        // declare one.
        AppHost.waitFor("the room entered", () -> {
            try {
                return host.api(me, "/user/info?infos=live_list_history").getJSONArray("live_list_history").size() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 20000);

        main.findViewById(R.id.rl_search).performClick();
        SearchActivity search = host.follow(SearchActivity.class);
        AppHost.waitFor("the rooms seen", () -> !texts(search.findViewById(R.id.search_my_view_recycleview),
                R.id.gift_user_nickname).isEmpty(), 20000);
        // Only a single name is allowed, the room entered; b's room, which was only seen in the
        // list, must not appear.
        assertEquals(Arrays.asList(a.getString("nickname")),
                texts(search.findViewById(R.id.search_my_view_recycleview), R.id.gift_user_nickname));
    }
}
