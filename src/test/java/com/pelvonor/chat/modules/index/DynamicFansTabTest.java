/*
 * Checks the dynamics tab's fans filter against the backend. Before anyone follows the user, the
 * fans tab must show its own empty text. Then another user follows the app user and posts, and the
 * app user posts too. Once the tab is picked again, only the fan's dynamic may be listed, and this
 * is checked after a pause so that late answers cannot add rows.
 */
package com.pelvonor.chat.modules.index;

import static com.pelvonor.chat.modules.index.ScreenViews.find;
import static com.pelvonor.chat.modules.index.ScreenViews.fragment;
import static com.pelvonor.chat.modules.index.ScreenViews.texts;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.dynamic.DynamicFragment;
import com.pelvonor.chat.modules.dynamic.DynamicListFragment;
import com.pelvonor.chat.modules.main.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dynamics tab's fans tab: its own empty text while the user's fans have posted nothing, then
 * the dynamics of the user's fans alone.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicFansTabTest {

    @Test
    public void theFansTabSaysItHasNoFansDynamicsThenListsThoseOfTheUsersFans() throws Exception {
        AppHost host = AppHost.start();
        JSONObject fan = host.otherUser("13800003309");
        MainActivity main = host.loginByPhone("13800003308");
        main.findViewById(R.id.s_tab_dynamic).performClick();
        DynamicFragment feed = fragment(main, DynamicFragment.class, f -> true);
        DynamicListFragment list = fragment(main, DynamicListFragment.class, f -> true);
        feed.getView().findViewById(R.id.fansNav).performClick();
        AppHost.waitFor("the fans tab's empty text", () -> find(list.getView(), R.id.err_title, "没有粉丝动态") != null, 20000);

        // fuid is the app user, so this call makes the other user a fan. The app user's own post
        // below must stay out of the list.
        host.api(fan, "/user-fav/create?fuid=" + host.appUser().getString("uid"));
        host.api(fan, "/dynamic/create?content=from_a_fan");
        host.api(host.appUser(), "/dynamic/create?content=my_own");
        feed.getView().findViewById(R.id.fansNav).performClick();
        AppHost.waitFor("the fan's dynamic", () -> find(list.getView(), R.id.tv_content, "from_a_fan") != null, 20000);
        settle();
        // The list is compared exactly, so a duplicated fan row or the user's own my_own would
        // fail.
        assertEquals(Arrays.asList("from_a_fan"), texts(list.getView(), R.id.tv_content));
    }

    /** Lets any answer still on its way arrive. */
    private static void settle() throws InterruptedException {
        // The deadline is fixed before waiting, so each settle takes about 1.5 seconds. The
        // 5-second limit only matters if that wait cannot end.
        long until = System.currentTimeMillis() + 1500;
        AppHost.waitFor("a moment", () -> System.currentTimeMillis() > until, 5000);
    }
}
