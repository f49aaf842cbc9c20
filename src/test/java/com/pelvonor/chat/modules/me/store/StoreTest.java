/*
 * Checks buying a car in the store and finding it among one's own cars. It logs in and confirms
 * that a mall purchase fails with no_coin before any credit. It then credits 1000 coins through
 * TestCoins and buys the car through the store UI. A zero balance afterwards and the car's row in
 * MyCarActivity prove the purchase.
 */
package com.pelvonor.chat.modules.me.store;

import static com.pelvonor.chat.AppHost.row;
import static com.pelvonor.chat.AppHost.shows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.stub.backend.TestCoins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /** The store's car tab lists a car; bought with coins, it is listed among one's own cars. */
    @Test
    public void storeListsACarAndMyCarsTheOneBought() throws Exception {
        AppHost host = AppHost.start();
        host.loginByPhone("13800000501");
        JSONObject me = host.appUser();
        // With no coins credited yet, the mall gift request for gift 101 answers no_coin.
        assertEquals("no_coin", host.api(me, "/gift-log/create?gift_id=101&to_uid=0&number=1&created_in=mall").getString("err_code"));
        TestCoins.credit(host.backend, me.getLongValue("uid"), 1000);

        // the store as the Me tab's store icon opens it
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                new Intent(host.app, StoreActivity.class).putExtra("type", "my")).setup().get();
        // The test waits until the car list exists and has a row showing the car's name.
        AppHost.waitFor("the store's cars", () -> store.findViewById(R.id.lrv_one_to_one_list) != null
                && row(store.findViewById(R.id.lrv_one_to_one_list), "跑车") != null, 20000);
        row(store.findViewById(R.id.lrv_one_to_one_list), "跑车").performClick();
        // Tapping the row opens a dialog whose buy button makes the purchase. Success is detected
        // through the latest toast text.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_car_buy).performClick();
        AppHost.waitFor("the car bought", () -> "购买成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // Coins go from 1000 to 0, so the car costs exactly the amount credited.
        assertEquals(0, host.api(me, "/user/info?infos=coins").getLongValue("coins"));

        store.findViewById(R.id.rl_my_car).performClick();
        // follow returns the MyCarActivity that the my-car entry started.
        MyCarActivity mine = host.follow(MyCarActivity.class);
        AppHost.waitFor("one's own car", () -> mine.findViewById(R.id.lrv_one_to_one_list) != null
                && shows(mine.findViewById(R.id.lrv_one_to_one_list), "跑车"), 20000);
    }
}
