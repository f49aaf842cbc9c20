package com.pelvonor.chat.modules.index;

import static com.pelvonor.chat.modules.index.ScreenViews.find;
import static com.pelvonor.chat.modules.index.ScreenViews.fragment;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.dynamic.DynamicFragment;
import com.pelvonor.chat.modules.dynamic.DynamicListFragment;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dynamics tab's "all" feed over two pages: picked from its tab, its next page adds the dynamic
 * its first page left out, and shown again after that it lists each dynamic once.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicFeedPagesTest {

    @Test
    public void theAllFeedsNextPageAddsTheDynamicLeftOutAndItsReloadListsEachOnce() throws Exception {
        AppHost host = AppHost.start();
        JSONObject author = host.otherUser("13800003303");
        host.api(author, "/dynamic/create?content=post_0");
        MainActivity main = host.loginByPhone("13800003302");
        main.findViewById(R.id.s_tab_dynamic).performClick();
        DynamicFragment feed = fragment(main, DynamicFragment.class, f -> true);
        DynamicListFragment list = fragment(main, DynamicListFragment.class, f -> true);
        AppHost.waitFor("the first dynamic", () -> find(list.getView(), R.id.tv_content, "post_0") != null, 20000);
        LRecyclerView rows = list.getView().findViewById(R.id.lrv_one_to_one_list);
        int oneShown = rows.getAdapter().getItemCount();

        // 21 dynamics in all: a page of 20 (the stand-in's page size) and one more
        for (int i = 1; i <= 20; i++) {
            host.api(author, "/dynamic/create?content=post_" + i);
        }
        feed.getView().findViewById(R.id.allNav).performClick();
        AppHost.waitFor("the first page", () -> rows.getAdapter().getItemCount() == oneShown + 19, 20000);
        settle();
        list.onLoadMore(); // as the list does once scrolled to its end
        AppHost.waitFor("the one dynamic left added", () -> rows.getAdapter().getItemCount() == oneShown + 20, 20000);
        settle();
        assertEquals(oneShown + 20, rows.getAdapter().getItemCount());

        list.onResume(); // as when the user comes back to the feed
        settle();
        assertEquals("the first page again", oneShown + 19, rows.getAdapter().getItemCount());
    }

    /** Lets any answer still on its way arrive. */
    private static void settle() throws InterruptedException {
        long until = System.currentTimeMillis() + 1500;
        AppHost.waitFor("a moment", () -> System.currentTimeMillis() > until, 5000);
    }
}
