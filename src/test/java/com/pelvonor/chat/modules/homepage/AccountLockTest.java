/*
 * Exercises locking and unlocking a user account by a staff account through the homepage menu. The
 * locked user's device is simulated by an MQTT client subscribed to her user topic; each payload
 * is parsed as JSON into a thread-safe list that the waits poll. A lock call from a non-staff user
 * is first refused with no_right. The staff login then opens her homepage and picks the lock item,
 * a duration and a reason. The test checks state -1, from user info and from a fresh login, along
 * with the notice's sender and reason, the homepage's disabled avatar, and state 0 after
 * unlocking.
 */
package com.pelvonor.chat.modules.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Staff locks and unlocks an account from its homepage: the state the app and the login read, and a notice to the user. */
@RunWith(RobolectricTestRunner.class)
public class AccountLockTest {

    /** The staff account's phone in the stand-in backend. */
    private static final String STAFF_PHONE = "19900000000";

    /**
     * Reads the account state as the user herself sees it through the info API. The test expects
     * -1 while she is locked and 0 once she is unlocked.
     */
    private static int state(AppHost host, JSONObject user) throws Exception {
        return host.api(user, "/user/info?infos=state").getIntValue("state");
    }

    @Test
    public void staffLocksAndUnlocksAnAccountAndItsUserHears() throws Exception {
        AppHost host = AppHost.start();
        JSONObject her = host.otherUser("13800000331");
        MqttClient herDevice = host.chatClientOf(her);
        // A CopyOnWriteArrayList is used because the MQTT callback adds from the client's own
        // thread while the test thread polls and reads the list.
        List<JSONObject> herHeard = new CopyOnWriteArrayList<>();
        // The subscription is made before any lock action, so no notice can be published unseen.
        // QoS 0 means each message is delivered at most once.
        herDevice.subscribe("user/" + her.getString("uid"), 0,
                (topic, msg) -> herHeard.add(JSON.parseObject(new String(msg.getPayload(), StandardCharsets.UTF_8))));
        // only staff may lock
        assertEquals("no_right", host.api(her, "/user/lock?time=0&content=x&uid=1000").getString("err_code"));

        MainActivity main = host.loginByPhone(STAFF_PHONE);
        main.startActivity(new Intent(main, HomepageActivity.class).putExtra("uid", her.getIntValue("uid")));
        HomepageActivity homepage = host.follow(HomepageActivity.class);
        TextView name = homepage.findViewById(R.id.tv_name);
        AppHost.waitFor("her homepage", () -> her.getString("nickname").contentEquals(name.getText()), 10000);

        // lock for a day with a reason
        homepage.findViewById(R.id.moreBtn).performClick();
        assertTrue(AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "封停帐号").performClick());
        Dialog lock = ShadowDialog.getLatestDialog();
        // item1 picks the duration. The reason typed next is what the notice must carry.
        lock.findViewById(R.id.item1).performClick();
        ((EditText) lock.findViewById(R.id.content)).setText("spam");
        lock.findViewById(R.id.yes).performClick();
        // The wait is on the notice, not on the HTTP answer, so the state checks below run only
        // after the backend has published it.
        AppHost.waitFor("her account locked", () -> !herHeard.isEmpty(), 10000);
        assertEquals(-1, state(host, her));
        // otherUser is called again for the same phone, so the state is also read from what a new
        // login returns.
        assertEquals(-1, host.otherUser("13800000331").getIntValue("state"));
        JSONObject notice = herHeard.get(0);
        // The notice must name uid 1000 as its sender.
        assertEquals("1000", notice.getString("uid"));
        assertTrue(notice.getJSONObject("data").getString("content").contains("spam"));

        // the homepage reloads her locked (no avatar to open); its menu now unlocks
        AppHost.waitFor("her homepage locked", () -> !homepage.findViewById(R.id.civ_avatar).isEnabled(), 10000);
        homepage.findViewById(R.id.moreBtn).performClick();
        assertTrue(AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "解封帐号").performClick());
        // She logs in again before the unlock is confirmed. Her state is read with this new login
        // once a second notice has arrived.
        JSONObject relogin = host.otherUser("13800000331");
        AppHost.waitFor("her account unlocked", () -> herHeard.size() > 1, 10000);
        assertEquals(0, state(host, relogin));
        // Disconnects the simulated device so its connection does not outlive the test.
        herDevice.disconnect();
    }
}
