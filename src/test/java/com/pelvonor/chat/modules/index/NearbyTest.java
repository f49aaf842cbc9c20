/*
 * Places three users at growing distances north of the device position and leaves a fourth
 * unlocated. It checks that the nearby tab lists only the located three, nearest first with
 * rounded distances. It then checks that choosing "2" in the filter dialog drops the one user
 * whose gender was set to 1. The list loads asynchronously, so each check first waits for the
 * expected row count.
 */
package com.pelvonor.chat.modules.index;

import static com.pelvonor.chat.modules.index.ScreenViews.find;
import static com.pelvonor.chat.modules.index.ScreenViews.fragment;
import static com.pelvonor.chat.modules.index.ScreenViews.texts;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.index.fragment.NearByDistanceFragment;
import com.pelvonor.chat.modules.main.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The index's nearby tab after a phone login on a located device (location granted): the located
 * users nearest first with their distances, and the filter's choice narrowing them.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    @Test
    public void nearbyListsLocatedUsersNearestFirstAndTheFilterNarrowsIt() throws Exception {
        AppHost host = AppHost.start();
        host.app.getSharedPreferences("stub_location", Context.MODE_PRIVATE).edit()
                .putString("latitude", "39.9000").putString("longitude", "116.4000").commit();
        JSONObject far = host.otherUser("13800003101");
        JSONObject near = host.otherUser("13800003102");
        JSONObject middle = host.otherUser("13800003103");
        // This user is never located, so it must not appear; the wait below expects three rows,
        // not four.
        host.otherUser("13800003104");
        // Each locate call passes x as latitude and y as longitude, so the offsets from 39.9000
        // are 0.05, 0.001 and 0.01 degree of latitude.
        host.api(far, "/user/locate?x=39.9500&y=116.4000");
        host.api(near, "/user/locate?x=39.9010&y=116.4000");
        host.api(middle, "/user/locate?x=39.9100&y=116.4000");
        host.api(near, "/user/update?gender=1");

        MainActivity main = host.loginByPhone("13800003100");
        find(main.findViewById(R.id.tab_index), 0, "附近").performClick();
        NearByDistanceFragment list = fragment(main, NearByDistanceFragment.class, f -> true);
        AppHost.waitFor("the located users", () -> texts(list.getView(), R.id.tv_nickname).size() == 3, 20000);
        assertEquals(Arrays.asList(near.getString("nickname"), middle.getString("nickname"), far.getString("nickname")),
                texts(list.getView(), R.id.tv_nickname));
        // One degree of latitude is about 111 km. So 0.001° gives "111m", 0.01° gives 1.11 km
        // shown as "1.1km", and 0.05° gives 5.56 km shown as "5.6km".
        assertEquals(Arrays.asList("111m", "1.1km", "5.6km"), texts(list.getView(), R.id.tv_location));

        // women only
        list.getView().findViewById(R.id.index_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        find(filter.findViewById(R.id.s_filter_rows), 0, "2").performClick();
        filter.findViewById(R.id.s_filter_ok).performClick();
        // Only near had gender set to 1, so two rows stay, still in distance order.
        AppHost.waitFor("the filtered list", () -> texts(list.getView(), R.id.tv_nickname).size() == 2, 20000);
        assertEquals(Arrays.asList(middle.getString("nickname"), far.getString("nickname")),
                texts(list.getView(), R.id.tv_nickname));
    }
}
