package com.pelvonor.chat.modules.me;

import static com.pelvonor.chat.AppHost.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.stub.backend.TestCoins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    /** Recharge shows its tiers and VIP its tiers and periods; paying for either leaves the user unpaid. */
    @Test
    public void rechargeAndVipShowTheirTiersAndStayUnpaid() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13800000401");
        main.findViewById(R.id.s_tab_me).performClick();
        AppHost.waitFor("the Me tab", () -> main.findViewById(R.id.pay) != null, 20000);
        main.findViewById(R.id.pay).performClick();
        RechargeActivity recharge = host.follow(RechargeActivity.class);

        AppHost.waitFor("the recharge tiers", () -> {
            GridView tiers = recharge.findViewById(R.id.gridView_recharge);
            return tiers != null && tiers.getAdapter() != null && tiers.getAdapter().getCount() == 3 && shows(tiers, "300金币");
        }, 20000);
        recharge.findViewById(R.id.btn_pay).performClick();
        AppHost.waitFor("the payment's answer", () -> "未支付".equals(ShadowToast.getTextOfLatestToast()), 20000);

        recharge.findViewById(R.id.ll_open_vip).performClick();
        AppHost.waitFor("the VIP periods", () -> recharge.findViewById(R.id.tv_time2) != null
                && "3个月".contentEquals(((TextView) recharge.findViewById(R.id.tv_time2)).getText()), 20000);
        recharge.findViewById(R.id.vip_type_senior).performClick();
        recharge.findViewById(R.id.tv_time2).performClick();
        assertEquals("180", ((TextView) recharge.findViewById(R.id.textView_price)).getText().toString());
        ShadowToast.reset();
        recharge.findViewById(R.id.tv_sure_openVip).performClick();
        AppHost.waitFor("the VIP payment's answer", () -> "未支付".equals(ShadowToast.getTextOfLatestToast()), 20000);

        JSONObject me = host.appUser();
        JSONObject after = host.api(me, "/user/info?infos=coins|vip_data");
        assertEquals(0, after.getLongValue("coins"));
        JSONObject vip = after.getJSONObject("vip_data");
        assertTrue(vip == null || "0".equals(vip.getString("level")));
        assertEquals("to_vip", host.api(me, "/user/get-vip-prize").getString("err_code"));
    }

    /**
     * Points come from gifts received and leave by withdrawal, which needs whole yuan of points;
     * both logs name the other user, and the day filter and the last days' totals follow the days.
     */
    @Test
    public void pointsLogsAndWithdrawalFollowWhatWasEarned() throws Exception {
        AppHost host = AppHost.start();
        JSONObject payer = host.otherUser("13800000402");
        JSONObject earner = host.otherUser("13800000403");
        long earnerUid = earner.getLongValue("uid");
        assertEquals("no_money", host.api(earner, "/withdraw/create").getString("err_code"));
        TestCoins.credit(host.backend, payer.getLongValue("uid"), 25);
        assertEquals("ok", host.api(payer, "/gift-log/create?gift_id=1&number=2&to_uid=" + earnerUid).getString("status"));
        assertEquals("no_coin", host.api(payer, "/gift-log/create?gift_id=1&number=1&to_uid=" + earnerUid).getString("err_code"));

        String today = LocalDate.now().toString();
        JSONArray spent = host.api(payer, "/user/info?infos=coin_log_list&type=coins&flow=out").getJSONArray("coin_log_list");
        assertEquals(1, spent.size());
        assertEquals(-20, spent.getJSONObject(0).getLongValue("coins"));
        assertEquals(String.valueOf(earnerUid), spent.getJSONObject(0).getJSONObject("custom_text").getJSONArray("custom")
                .getJSONObject(0).getJSONObject("params").getString("id"));
        assertTrue(host.api(payer, "/user/info?infos=coin_log_list&type=coins&flow=in").getJSONArray("coin_log_list").isEmpty());
        assertEquals(1, host.api(earner, "/user/info?infos=coin_log_list&flow=in&day=" + today).getJSONArray("coin_log_list").size());
        assertTrue(host.api(earner, "/user/info?infos=coin_log_list&flow=in&day=" + LocalDate.now().minusDays(1))
                .getJSONArray("coin_log_list").isEmpty());
        JSONObject days = host.api(earner, "/rank/last-days-money");
        assertEquals(7, days.getJSONArray("coin_log_list").size());
        assertEquals(today, days.getJSONArray("coin_log_list").getJSONObject(0).getString("date"));
        assertEquals(20, days.getJSONArray("coin_log_list").getJSONObject(0).getLongValue("money"));

        // 20 points make 2 yuan: withdrawn and kept, so nothing is left for a second one
        assertEquals(2, host.api(earner, "/user/info?infos=rmb").getLongValue("rmb"));
        JSONObject withdrawn = host.api(earner, "/withdraw/create");
        assertEquals("ok", withdrawn.getString("status"));
        assertFalse(withdrawn.getString("msg").isEmpty());
        assertEquals(0, host.api(earner, "/user/info?infos=money").getLongValue("money"));
        assertEquals(-20, host.api(earner, "/user/info?infos=coin_log_list&flow=out").getJSONArray("coin_log_list")
                .getJSONObject(0).getLongValue("money"));
        assertEquals("no_money", host.api(earner, "/withdraw/create").getString("err_code"));
    }
}
