/*
 * Drives the dynamic detail screen's comment paging against a dynamic that has 21 comments. The
 * dynamic and its comments are created through the API; the viewer then logs in, opens the dynamic
 * from the all feed, and calls the fragment's load-more directly. Private fields are read by
 * reflection to reach the adapter and the footer spinner. Item counts include one item besides the
 * comments, so 1 + 21 means both pages and 1 + 20 means the first page alone. A reload forced with
 * the static flag plus a pause and resume must return the list to the first page. A load-more on
 * the deleted dynamic must show the backend's message and hide the spinner.
 */
package com.pelvonor.chat.modules.index;

import static com.pelvonor.chat.modules.index.ScreenViews.find;
import static com.pelvonor.chat.modules.index.ScreenViews.fragment;
import static com.pelvonor.chat.modules.index.ScreenViews.row;
import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.dynamic.DynamicDetailActivity;
import com.pelvonor.chat.modules.dynamic.DynamicDetailFragment;
import com.pelvonor.chat.modules.dynamic.DynamicFragment;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicListCommentAdapter;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * A dynamic's detail screen, opened from the dynamics tab: a reload asked for on return starts
 * again from the first page of comments; asked for more comments once its author has deleted it:
 * the backend's message, and the spinner at the list's end gone.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailLoadMoreTest {

    @Test
    public void aLoadMoreAnsweredWithAnErrorEndsItsSpinner() throws Exception {
        AppHost host = AppHost.start();
        JSONObject author = host.otherUser("13800003307");
        host.api(author, "/dynamic/create?content=soon_gone");
        // The author's own list gives the new dynamic's id, taking its first entry as the only
        // dynamic created.
        long id = host.api(author, "/user/info?infos=dynamic_list&type=my").getJSONArray("dynamic_list").getJSONObject(0).getLongValue("id");
        for (int i = 0; i < 21; i++) { // a page and one more
            host.api(author, "/comment/create?created_in=dynamic&created_in_id=" + id + "&content=c" + i);
        }
        MainActivity main = host.loginByPhone("13800003306");
        main.findViewById(R.id.s_tab_dynamic).performClick();
        DynamicFragment feed = fragment(main, DynamicFragment.class, f -> true);
        feed.getView().findViewById(R.id.allNav).performClick();
        AppHost.waitFor("the author's dynamic", () -> find(feed.getView(), R.id.tv_content, "soon_gone") != null, 20000);
        row(find(feed.getView(), R.id.tv_content, "soon_gone")).findViewById(R.id.item_layout).performClick();
        DynamicDetailActivity detail = host.follow(DynamicDetailActivity.class);
        DynamicDetailFragment comments = fragment(detail, DynamicDetailFragment.class, f -> true);
        AppHost.waitFor("the dynamic", () -> find(comments.getView(), R.id.s_dynamic_content, "soon_gone") != null, 20000);
        // Captured before any load, so the same view object is the one checked at the end.
        View spinner = ReflectionHelpers.getField(comments, "mLl_recyclerview_anim"); // the list's footer, below the screen

        comments.onLoadMore(); // as the list does once scrolled to its end
        DynamicListCommentAdapter list = ReflectionHelpers.getField(comments, "adapter");
        // 1 + 21 is one non-comment item plus all 21 comments, a total reached only once the
        // second page of one comment has been added.
        AppHost.waitFor("the second page", () -> list.getItemCount() == 1 + 21, 20000);
        // The static flag is set before the pause and resume, because the reload on resume is
        // expected only when it is set.
        DynamicDetailFragment.needRresh = true;
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(detail);
        instrumentation.callActivityOnResume(detail);
        AppHost.waitFor("the first page again", () -> list.getItemCount() == 1 + 20, 20000);
        // Waiting a further second and checking again would catch a late second-page answer that
        // added the comment back.
        AppHost.pass(1000);
        assertEquals(1 + 20, list.getItemCount());

        host.api(author, "/dynamic/delete?id=" + id);
        // Loading more after the delete makes the backend answer with an error instead of a page.
        comments.onLoadMore();
        AppHost.waitFor("the backend's message", () -> "动态不存在".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(View.GONE, spinner.getVisibility());
    }
}
