/*
 * Exercises the rank tab against the test backend with four users, each credited 2000 coins before
 * five gifts set up known giving and receiving totals. It checks the rich and anchor ranks on
 * screen for the last hour and the month. It claims the hour, month and diamond prizes once each,
 * with a second claim or a claim for a place not held refused. It then moves every gift log into
 * last month to check RankMonthActivity's podium, its fourth row and a podium tap. RankAnchorTest
 * also calls page and waitText for its own rank pages.
 */
package com.pelvonor.chat.modules.live;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.stub.backend.TestCoins;
import com.pelvonor.stub.backend.TestGiftLog;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RankListsTest {

    private AppHost host;

    @Test
    public void rankTabListsGiversAndReceiversAndGivesPrizesOnce() throws Exception {
        host = AppHost.start();
        MainActivity main = host.loginByPhone("13800003000");
        JSONObject me = host.appUser();
        JSONObject b = host.otherUser("13800003001");
        JSONObject c = host.otherUser("13800003002");
        JSONObject d = host.otherUser("13800003003");
        for (JSONObject u : new JSONObject[]{me, b, c, d}) {
            TestCoins.credit(host.backend, u.getLongValue("uid"), 2000);
        }
        // given: me 1314, b 520 + 66, d 20, c 10; received: d 1834, c 66, b 30
        gift(me, d, 4, 1);
        // The received totals follow from who gives to whom. d gets 1314 from me and 520 from b,
        // making 1834; b gets 20 from d and 10 from c, making 30; c gets b's 66.
        gift(b, d, 3, 1);
        gift(b, c, 2, 1);
        gift(d, b, 1, 2);
        gift(c, b, 1, 1);

        main.findViewById(R.id.s_tab_rank).performClick();
        AppHost.waitFor("the rank tab", () -> main.getSupportFragmentManager().findFragmentByTag("main_tab_4") != null, 30000);
        RankFragment ranks = (RankFragment) main.getSupportFragmentManager().findFragmentByTag("main_tab_4");
        // The rank pages are child fragments of RankFragment, so page polls its child fragment
        // manager until the rich page has a view.
        View rich = page(ranks, RankRichFragment.class);
        // the wind-cloud (last hour) rich rank: the top giver on the podium, one's own place below
        waitText(rich, R.id.tv_nickname_top1, nickname(me));
        assertEquals(nickname(b), text(rich, R.id.tv_nickname_top2));
        // me gave the most, 1314, so its own place line reads place 1.
        assertEquals("排名：1", text(rich, R.id.fragment_ranking_my_rank));

        // the prize of one's place, once
        rich.findViewById(R.id.fragment_ranking_my_btn).performClick();
        // A successful claim relabels the button, so the wait reads that text rather than a toast.
        waitText(rich, R.id.fragment_ranking_my_btn, "已领取");
        // Trying again through the prize dialog's button is refused with a toast, so the hour's
        // prize can only be taken once.
        rich.findViewById(R.id.btn_receive_vip1).performClick();
        AppHost.waitFor("the second claim refused", () -> "奖励已领取".equals(ShadowToast.getTextOfLatestToast()), 30000);
        // c asks for place 4 and b, who is second, asks for place 1; both are refused with
        // no_rank.
        assertEquals("no_rank", host.api(c, "/rank/get-fengyun-prize?rank=4").getString("err_code"));
        assertEquals("no_rank", host.api(b, "/rank/get-fengyun-prize?rank=1").getString("err_code"));

        // the anchor rank: who received most
        ranks.getView().findViewById(R.id.anchor_rank_btn).performClick();
        View anchor = page(ranks, RankAnchorFragment.class);
        // d received most, 1834, so it tops the anchor rank for the last hour.
        waitText(anchor, R.id.tv_nickname_top1, nickname(d));
        ranks.getView().findViewById(R.id.rl_ranking_list_mouth).performClick();
        // Over the month the order is d 1834, c 66, b 30, so b is third.
        waitText(anchor, R.id.tv_nickname_top3, nickname(b));
        assertEquals("ok", host.api(d, "/rank/get-month-prize?rank=1").getString("status"));
        assertEquals("prize_got", host.api(d, "/rank/get-month-prize?rank=1").getString("err_code"));
        // The one month prize claimed lands as a single bag item for d.
        assertEquals(1, host.api(d, "/user/info?infos=bag_item_list").getJSONArray("bag_item_list").size());

        // the week's diamond rank: its first five collect their prize, once
        assertEquals(me.getString("uid"), host.api(b, "/rank/diamond").getJSONArray("list").getJSONObject(0).getString("uid"));
        // me gave most, so it leads the diamond list. c, one of only four givers, is within the
        // first five and gets its prize once, while a fresh user with no gifts is refused.
        assertEquals("ok", host.api(c, "/rank/get-diamond-prize").getString("status"));
        assertEquals("prize_got", host.api(c, "/rank/get-diamond-prize").getString("err_code"));
        assertEquals("no_rank", host.api(host.otherUser("13800003004"), "/rank/get-diamond-prize").getString("err_code"));

        // last month's rank: the first three on the podium, the fourth giver in the first row, numbered 4
        TestGiftLog.dateAll(host.backend, LocalDate.now().withDayOfMonth(1).minusDays(1)
                .atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        // dateAll has stamped every gift log at the start of the previous month's last day, in
        // epoch seconds of the system zone, so the gifts now fall in last month's rank.
        ranks.getView().findViewById(R.id.rich_rank_btn).performClick();
        ranks.getView().findViewById(R.id.topBarRightBtn).performClick();
        RankMonthActivity month = host.follow(RankMonthActivity.class);
        waitText(month.getWindow().getDecorView(), R.id.tv_nickname_top1, nickname(me));
        // Givers by total are me 1314, b 586, d 20 and c 10, so d is third on the podium and c
        // falls to the first list row.
        assertEquals(nickname(d), text(month.getWindow().getDecorView(), R.id.tv_nickname_top3));
        LRecyclerView list = month.findViewById(R.id.s_list);
        AppHost.waitFor("the row numbered 4", () -> AppHost.withText(list, "4") != null, 30000);
        // "4" is matched as text, so the view found is the number label; climbing parents until
        // one holds the nickname id reaches its row.
        View row = AppHost.withText(list, "4");
        while (row.findViewById(R.id.tv_item_rankinglist_nickname) == null) {
            row = (View) row.getParent();
        }
        assertEquals(nickname(c), text(row, R.id.tv_item_rankinglist_nickname));

        // a podium place opens that user's page
        month.findViewById(R.id.civ_avatar_top1).performClick();
        HomepageActivity page = host.follow(HomepageActivity.class);
        // The podium avatar opens the homepage with the user's uid as an int extra; the 0 applies
        // only when the extra is missing.
        assertEquals(me.getIntValue("uid"), page.getIntent().getIntExtra("uid", 0));
    }

    private void gift(JSONObject from, JSONObject to, int giftId, int number) throws Exception {
        assertEquals("ok", host.api(from, "/gift-log/create?gift_id=" + giftId + "&to_uid=" + to.getString("uid")
                + "&number=" + number).getString("status"));
    }

    /**
     * Reads the nickname the backend holds through the user's own session, so assertions compare
     * against the stored name.
     */
    private String nickname(JSONObject user) throws Exception {
        return host.api(user, "/user/info?infos=nickname").getString("nickname");
    }

    /**
     * Polls the rank fragment's child fragments until one of the given kind has a view; if several
     * match, the last one found wins. The one-element array lets the lambda hand the view out.
     */
    static View page(RankFragment ranks, Class<? extends Fragment> kind) throws Exception {
        final View[] view = new View[1];
        AppHost.waitFor("the " + kind.getSimpleName() + " page", () -> {
            for (Fragment f : ranks.getChildFragmentManager().getFragments()) {
                if (kind.isInstance(f) && f.getView() != null) {
                    view[0] = f.getView();
                }
            }
            return view[0] != null;
        }, 30000);
        return view[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void waitText(View root, int id, String expected) throws Exception {
        // Checks the view exists before reading it, since text would fail on a missing view while
        // the page is still building.
        AppHost.waitFor(expected + " in the list", () -> root.findViewById(id) != null && expected.equals(text(root, id)), 30000);
    }
}
