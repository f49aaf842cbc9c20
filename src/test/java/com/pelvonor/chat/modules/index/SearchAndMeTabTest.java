/*
 * Runs one long path through search and the me tab against the test backend. Three users get
 * nicknames, and two of them follow the logged-in user and read its info, which the me tab later
 * shows as two fans and two visitors. The search screen is tried with an empty key, a shared
 * prefix, an unmatched key and a numeric uid. The uid search leads to moonbeam's homepage, where
 * following moonbeam brings the follow count to 1. The me tab's counts, icon grid, notice bar and
 * the screens behind them are then checked in turn, each opened screen taken through host.follow.
 */
package com.pelvonor.chat.modules.index;

import static com.pelvonor.chat.modules.index.ScreenViews.content;
import static com.pelvonor.chat.modules.index.ScreenViews.find;
import static com.pelvonor.chat.modules.index.ScreenViews.fragment;
import static com.pelvonor.chat.modules.index.ScreenViews.row;
import static com.pelvonor.chat.modules.index.ScreenViews.text;
import static com.pelvonor.chat.modules.index.ScreenViews.texts;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.dynamic.DynamicActivity;
import com.pelvonor.chat.modules.fav.FansActivity;
import com.pelvonor.chat.modules.fav.FavActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.MeFragment;
import com.pelvonor.chat.modules.me.VisitorActivity;
import com.pelvonor.chat.modules.me.fragment.SystemNoticeActivity;
import com.pelvonor.chat.modules.search.SearchActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Search from the index after a phone login (by nickname, by id, an empty and an unmatched key), a
 * follow from a user found, and the me tab with the fans, follows and visitors the other users
 * made, its icon grid and the announcements.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndMeTabTest {

    @Test
    public void searchAndMeTabShowFansFollowsVisitorsIconsAndNotices() throws Exception {
        AppHost host = AppHost.start();
        JSONObject one = host.otherUser("13800003201");
        JSONObject two = host.otherUser("13800003202");
        JSONObject moon = host.otherUser("13800003203");
        host.api(one, "/user/update?nickname=skylark_one");
        host.api(two, "/user/update?nickname=skylark_two");
        host.api(moon, "/user/update?nickname=moonbeam");
        MainActivity main = host.loginByPhone("13800003200");
        long uid = PreferenceManager.getInstance().getUserId();
        for (JSONObject fan : new JSONObject[]{one, two}) {
            host.api(fan, "/user-fav/create?fuid=" + uid);
            // Each fan reads the logged-in user's info by uid; together with the follow, this is
            // what the "+2" visitor count and the two-row visitor list below expect.
            host.api(fan, "/user/info?infos=nickname&uid=" + uid);
        }

        main.findViewById(R.id.rl_search).performClick();
        SearchActivity search = host.follow(SearchActivity.class);
        EditText key = (EditText) search.findViewById(R.id.et_content);
        search.findViewById(R.id.btn_search).performClick();
        // The empty key is refused on the client with a toast, so there is no list to wait for.
        AppHost.waitFor("the empty key's message", () -> "请输入昵称或ID".equals(ShadowToast.getTextOfLatestToast()), 5000);
        key.setText("skylark");
        search.findViewById(R.id.btn_search).performClick();
        // "skylark" is a prefix of both skylark names and not of moonbeam, so exactly two rows
        // come back. The assertion also fixes their order, skylark_two first.
        AppHost.waitFor("the users found", () -> texts(content(search), R.id.textView_nickname).size() == 2, 20000);
        assertEquals(Arrays.asList("skylark_two", "skylark_one"), texts(content(search), R.id.textView_nickname));
        key.setText("nobody_here");
        search.findViewById(R.id.btn_search).performClick();
        AppHost.waitFor("no match", () -> find(content(search), 0, "没有找到匹配的数据") != null, 20000);
        // The uid is typed into the same field, so one key box serves both nicknames and ids.
        key.setText(moon.getString("uid"));
        search.findViewById(R.id.btn_search).performClick();
        AppHost.waitFor("the user by id", () -> texts(content(search), R.id.textView_nickname).equals(Arrays.asList("moonbeam")), 20000);

        // follows the one found
        row(find(content(search), R.id.textView_nickname, "moonbeam")).performClick();
        // The tap on moonbeam's row opens the homepage taken here. The row is found by climbing
        // from its nickname to the RecyclerView's direct child, so the row's own handler gets the
        // click.
        HomepageActivity homepage = host.follow(HomepageActivity.class);
        // The fav button becomes visible once the homepage has loaded; after the follow it turns
        // GONE, which is the sign the follow went through.
        AppHost.waitFor("the homepage", () -> homepage.findViewById(R.id.fav).getVisibility() == View.VISIBLE, 20000);
        homepage.findViewById(R.id.fav).performClick();
        AppHost.waitFor("the follow", () -> homepage.findViewById(R.id.fav).getVisibility() == View.GONE, 20000);

        main.findViewById(R.id.s_tab_me).performClick();
        MeFragment me = fragment(main, MeFragment.class, f -> true);
        // Counts arrive asynchronously. Once the follow count reads 1, the fan and visitor counts
        // are read without a further wait.
        AppHost.waitFor("the counts", () -> "1".equals(text(me.getView(), R.id.fav_num)), 20000);
        assertEquals("2", text(me.getView(), R.id.fans_num));
        assertEquals("+2", text(me.getView(), R.id.tv_visitor_count));
        GridView icons = (GridView) me.getView().findViewById(R.id.sgv);
        assertEquals(6, icons.getAdapter().getCount());
        assertEquals(View.VISIBLE, me.getView().findViewById(R.id.noti_linear).getVisibility());

        // performClick calls the handler directly, so the me tab's views still open screens while
        // an earlier one is on top.
        me.getView().findViewById(R.id.fansBtn).performClick();
        FansActivity fans = host.follow(FansActivity.class);
        AppHost.waitFor("the fans", () -> texts(content(fans), R.id.tv_item_onetoone_rv_nick3).size() == 2, 20000);
        me.getView().findViewById(R.id.favBtn).performClick();
        FavActivity follows = host.follow(FavActivity.class);
        AppHost.waitFor("the follows", () -> texts(content(follows), R.id.tv_item_onetoone_rv_nick3)
                .equals(Arrays.asList("moonbeam")), 20000);
        me.getView().findViewById(R.id.visitor_linear).performClick();
        VisitorActivity visitors = host.follow(VisitorActivity.class);
        // Two visitors are expected: the two fans whose info reads were made at the start.
        AppHost.waitFor("the visitors", () -> texts(content(visitors), R.id.tv_name).size() == 2, 20000);
        me.getView().findViewById(R.id.msg_top_notify_title).performClick();
        SystemNoticeActivity notices = host.follow(SystemNoticeActivity.class);
        // Three announcements are expected from the test backend, matching the notice bar found
        // visible above.
        AppHost.waitFor("the notices", () -> texts(content(notices), R.id.tv_item_title).size() == 3, 20000);
        // getView builds a fresh cell for position 0 rather than using the one on screen, so the
        // click reaches whatever handler the adapter sets on ll_root. The first icon leads to
        // DynamicActivity.
        icons.getAdapter().getView(0, null, icons).findViewById(R.id.ll_root).performClick();
        host.follow(DynamicActivity.class);
    }
}
