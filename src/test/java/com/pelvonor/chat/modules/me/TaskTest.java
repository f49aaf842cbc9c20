/*
 * Drives the app under Robolectric through AppHost to check the daily sign-in reward, the gift
 * task and bag gifts. It logs in by phone, opens the task screen from the main screen, presses the
 * sign-in row's button and waits until that row reports the reward collected. It then checks the
 * outcome with backend calls made as the same user: task state through the err_code of
 * /task-log/create, and the bag through /user/info. A second user receives a gift from the bag,
 * which makes the gift task collectable. Each step relies on the backend state the step before it
 * left, so the order matters.
 */
package com.pelvonor.chat.modules.me;

import static com.pelvonor.chat.AppHost.row;
import static com.pelvonor.chat.AppHost.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * Signing in on the task screen puts its reward in the bag once a day; the gift task is done
     * only after a gift is sent; a gift sent from the bag costs no coins, earns nothing and leaves
     * the bag.
     */
    @Test
    public void dailySignInRewardsOnceIntoTheBag() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13800000502");
        // The logged-in user's JSON is the credential for every host.api call below.
        JSONObject me = host.appUser();
        main.findViewById(R.id.rl_task).performClick();
        TaskActivity tasks = host.follow(TaskActivity.class);
        // The task list fills asynchronously, so the test polls for up to 20 s; row returns null
        // until a row with the sign-in text exists.
        AppHost.waitFor("the sign-in task", () -> tasks.findViewById(R.id.rv_task_list) != null
                && row(tasks.findViewById(R.id.rv_task_list), "每日签到") != null, 20000);
        View signIn = row(tasks.findViewById(R.id.rv_task_list), "每日签到");
        // The button must show the sign-in label and be enabled, which proves today's reward has
        // not been collected yet.
        assertTrue(shows(signIn, "签到") && signIn.findViewById(R.id.s_task_button).isEnabled());
        signIn.findViewById(R.id.s_task_button).performClick();
        AppHost.waitFor("the reward collected", () -> shows(row(tasks.findViewById(R.id.rv_task_list), "每日签到"), "已领取"), 20000);

        // Creating task 1 again answers task_collected, which is the once-a-day rule. Task 2, the
        // gift task, answers task_todo because no gift has been sent yet.
        assertEquals("task_collected", host.api(me, "/task-log/create?task_id=1").getString("err_code"));
        assertEquals("task_todo", host.api(me, "/task-log/create?task_id=2").getString("err_code"));
        // The sign-in reward is exactly one bag entry, of type 1 and count 1.
        JSONArray bag = host.api(me, "/user/info?infos=bag_item_list").getJSONArray("bag_item_list");
        assertEquals(1, bag.size());
        assertEquals("1", bag.getJSONObject(0).getString("type_id"));
        assertEquals("1", bag.getJSONObject(0).getString("number"));

        JSONObject other = host.otherUser("13800000503");
        // created_from=bag takes the gift out of the bag instead of charging coins.
        String fromBag = "/gift-log/create?gift_id=1&number=1&created_from=bag&to_uid=" + other.getString("uid");
        assertEquals("ok", host.api(me, fromBag).getString("status"));
        // The receiver's money stays 0 and the bag empties, so repeating the same request fails
        // with no_gift.
        assertEquals(0, host.api(other, "/user/info?infos=money").getLongValue("money"));
        assertTrue(host.api(me, "/user/info?infos=bag_item_list").getJSONArray("bag_item_list").isEmpty());
        assertEquals("no_gift", host.api(me, fromBag).getString("err_code"));
        // a gift sent today: the gift task's reward can be collected
        assertEquals("ok", host.api(me, "/task-log/create?task_id=2").getString("status"));
        // Collecting task 2 puts a new item in the now-empty bag, so the bag holds one entry
        // again.
        assertEquals(1, host.api(me, "/user/info?infos=bag_item_list").getJSONArray("bag_item_list").size());
    }
}
