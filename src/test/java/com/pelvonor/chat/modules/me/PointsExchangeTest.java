package com.pelvonor.chat.modules.me;

import static com.pelvonor.chat.AppHost.shows;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.stub.backend.TestCoins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Points received as gifts are changed into coins from the Me tab's exchange. */
@RunWith(RobolectricTestRunner.class)
public class PointsExchangeTest {

    /** Two quick taps on the points exchange change the chosen tier's points once. */
    @Test
    public void aDoubleTapOnTheExchangeSpendsThePointsOnce() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13800000404");
        JSONObject me = host.appUser();
        JSONObject payer = host.otherUser("13800000405");
        TestCoins.credit(host.backend, payer.getLongValue("uid"), 1000);
        assertEquals("ok", host.api(payer, "/gift-log/create?gift_id=1&number=100&to_uid=" + me.getLongValue("uid")).getString("status"));
        assertEquals(1000, host.api(me, "/user/info?infos=money").getLongValue("money"));

        main.findViewById(R.id.s_tab_me).performClick();
        AppHost.waitFor("the Me tab", () -> main.findViewById(R.id.exchargeBtn) != null, 20000);
        main.findViewById(R.id.exchargeBtn).performClick();
        ExchargeActivity withdraw = host.follow(ExchargeActivity.class);
        withdraw.findViewById(R.id.exchargeCoinsBtn).performClick();
        ExchargeCoinsActivity exchange = host.follow(ExchargeCoinsActivity.class);
        GridView tiers = exchange.findViewById(R.id.gridView_me_excharge_core);
        AppHost.waitFor("the tiers", () -> tiers.getChildCount() == 3 && shows(tiers, "500积分"), 20000);
        // the second tier (500 points) is chosen when the screen opens
        exchange.findViewById(R.id.btn_sure_charge).performClick();
        exchange.findViewById(R.id.btn_sure_charge).performClick();
        AppHost.waitFor("the exchange's answer", () -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
        long settled = System.currentTimeMillis() + 3000;
        AppHost.waitFor("any other answer", () -> System.currentTimeMillis() > settled, 10000);
        assertEquals(500, host.api(me, "/user/info?infos=money").getLongValue("money"));
    }
}
