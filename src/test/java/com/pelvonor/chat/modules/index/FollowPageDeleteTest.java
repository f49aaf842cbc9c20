package com.pelvonor.chat.modules.index;

import static com.pelvonor.chat.modules.index.ScreenViews.find;
import static com.pelvonor.chat.modules.index.ScreenViews.fragment;
import static com.pelvonor.chat.modules.index.ScreenViews.row;
import static com.pelvonor.chat.modules.index.ScreenViews.texts;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.social.adapter.IndexDynamicAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The index's follow page's rows holding one's own dynamics: once the first is deleted, deleting
 * the one moved up in its place deletes that one, on the screen and in the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowPageDeleteTest {

    @Test
    public void deletingOwnDynamicsOneAfterAnotherDeletesTheOnesTapped() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13800003305");
        for (String content : new String[]{"mine_0", "mine_1", "mine_2"}) {
            host.api(host.appUser(), "/dynamic/create?content=" + content);
        }
        find(main.findViewById(R.id.tab_index), 0, "关注").performClick();
        IndexFavFragment page = fragment(main, IndexFavFragment.class, f -> true);
        AppHost.waitFor("the empty follow page", () -> page.getView().findViewById(R.id.lrv_one_to_one_list).getVisibility() == View.GONE, 20000);
        // its feed holds only followed users' dynamics: its rows, given the user's own
        IndexDynamicAdapter own = new IndexDynamicAdapter(page);
        LRecyclerView rows = page.getView().findViewById(R.id.lrv_one_to_one_list);
        rows.setAdapter(new LRecyclerViewAdapter(own));
        rows.setVisibility(View.VISIBLE);
        own.addAll(JSON.parseObject(host.api(host.appUser(), "/user/info?infos=dynamic_list&type=my").toJSONString(), User.class).getDynamic_list());
        AppHost.waitFor("the first rows", () -> find(rows, R.id.tv_content, own.getItem(1).getContent()) != null, 20000);
        String last = own.getItem(2).getContent();

        // the first row's dynamic, then the one moved up in its place
        for (String content : new String[]{own.getItem(0).getContent(), own.getItem(1).getContent()}) {
            row(find(rows, R.id.tv_content, content)).findViewById(R.id.iv_more).performClick();
            AppHost.inDialogs("删除").performClick();
            AppHost.waitFor(content + " gone", () -> find(rows, R.id.tv_content, content) == null, 20000);
            settle();
        }
        assertEquals(Arrays.asList(last), texts(rows, R.id.tv_content));
        assertEquals(last, host.api(host.appUser(), "/user/info?infos=dynamic_list&type=my")
                .getJSONArray("dynamic_list").getJSONObject(0).getString("content"));
    }

    /** Lets any answer still on its way arrive. */
    private static void settle() throws InterruptedException {
        long until = System.currentTimeMillis() + 1500;
        AppHost.waitFor("a moment", () -> System.currentTimeMillis() > until, 5000);
    }
}
