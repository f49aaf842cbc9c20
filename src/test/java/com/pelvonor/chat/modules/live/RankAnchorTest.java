package com.pelvonor.chat.modules.live;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.stub.backend.TestCoins;
import com.pelvonor.stub.backend.TestGiftLog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The anchor rank of the rank tab. (A class of its own: the login a test makes holds for the rest
 * of its JVM.)
 */
@RunWith(RobolectricTestRunner.class)
public class RankAnchorTest {

    private AppHost host;
    private final AtomicInteger polls = new AtomicInteger();
    private final AtomicInteger spendPolls = new AtomicInteger();
    private final RequestQueue.RequestEventListener incomeAsks = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("/rank/last")) {
            (request.getUrl().contains("type=income") ? polls : spendPolls).incrementAndGet();
        }
    };

    @After
    public void stopCounting() {
        MySingleton.getInstance().getRequestQueue().removeRequestEventListener(incomeAsks);
    }

    @Test
    public void anchorRankShowsEachClaimsPrizesAndPollsOnlyWhileShown() throws Exception {
        // gifts of two hours ago count in this month's rank, not in the last hour's
        Assume.assumeTrue(LocalDateTime.now().minusHours(2).getMonth() == LocalDate.now().getMonth());
        host = AppHost.start();
        MainActivity main = host.loginByPhone("13800003060");
        JSONObject me = host.appUser();
        JSONObject x = host.otherUser("13800003061");
        JSONObject y = host.otherUser("13800003062");
        TestCoins.credit(host.backend, x.getLongValue("uid"), 20000);
        // received: this month me first; in the last hour y first and me second
        gift(x, me, 4, 10);
        TestGiftLog.dateAll(host.backend, System.currentTimeMillis() / 1000 - 7200);
        gift(x, y, 4, 2);
        gift(x, me, 4, 1);
        main.findViewById(R.id.s_tab_rank).performClick();
        AppHost.waitFor("the rank tab", () -> main.getSupportFragmentManager().findFragmentByTag("main_tab_4") != null, 30000);
        RankFragment ranks = (RankFragment) main.getSupportFragmentManager().findFragmentByTag("main_tab_4");
        ranks.getView().findViewById(R.id.anchor_rank_btn).performClick();
        View anchor = RankListsTest.page(ranks, RankAnchorFragment.class);

        // the last hour's prize of place 2, then the month's of place 1, each in the prize dialog
        RankListsTest.waitText(anchor, R.id.fragment_ranking_my_rank, "排名：2");
        anchor.findViewById(R.id.fragment_ranking_my_btn).performClick();
        AppHost.waitFor("the hour's prize", () -> AppHost.inDialogs("car") != null, 30000);
        AppHost.inDialogs("领取").performClick();
        ranks.getView().findViewById(R.id.rl_ranking_list_mouth).performClick();
        RankListsTest.waitText(anchor, R.id.fragment_ranking_my_rank, "排名：1");
        AppHost.pass(2000);
        anchor.findViewById(R.id.fragment_ranking_my_btn).performClick();
        AppHost.waitFor("the month's prize", () -> AppHost.inDialogs("castle") != null, 30000);
        AppHost.inDialogs("领取").performClick();

        // the me tab is taken while the anchor rank's answer is on its way: no poll follows it
        MySingleton.getInstance().getRequestQueue().addRequestEventListener(incomeAsks);
        ranks.getView().findViewById(R.id.rl_ranking_list_wind_clouds).performClick();
        main.findViewById(R.id.s_tab_me).performClick();
        AppHost.pass(4000);
        assertEquals(1, polls.get());
        // back on the rank tab, it polls again
        main.findViewById(R.id.s_tab_rank).performClick();
        AppHost.waitFor("the polls again", () -> polls.get() >= 3, 30000);
        // the rich rank's wind clouds alike
        ranks.getView().findViewById(R.id.rich_rank_btn).performClick();
        main.findViewById(R.id.s_tab_me).performClick();
        AppHost.pass(4000);
        assertEquals(1, spendPolls.get());
    }

    private void gift(JSONObject from, JSONObject to, int giftId, int number) throws Exception {
        assertEquals("ok", host.api(from, "/gift-log/create?gift_id=" + giftId + "&to_uid=" + to.getString("uid")
                + "&number=" + number).getString("status"));
    }
}
