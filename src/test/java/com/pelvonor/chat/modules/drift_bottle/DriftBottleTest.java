/*
 * Checks the drift-bottle screen against the backend's daily limits. After a phone login the
 * screen is opened from the messages tab, and the test waits until ten throws are left. One bottle
 * is thrown through the write dialog, and the count must drop to nine. The user's own bottles are
 * then opened, and the thrown bottle's time must read as two-digit hours and minutes. A second
 * user, driven only through the API, fishes once and throws until the backend answers no_chance,
 * which must leave 0 throws and 9 fishing chances.
 */
package com.pelvonor.chat.modules.drift_bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DriftBottleTest {

    @Test
    public void countsShowWhatIsLeftTodayAndBottlesKeepTheirTime() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13800005000");
        main.findViewById(R.id.s_tab_msg).performClick();
        // The tab's content loads after the click, so the entry is polled for rather than looked
        // up once.
        AppHost.waitFor("the bottle entry", () -> main.findViewById(R.id.drift_bottle_rl) != null, 30000);
        main.findViewById(R.id.drift_bottle_rl).performClick();
        DriftBottleActivity sea = host.follow(DriftBottleActivity.class);
        TextView throwsLeft = sea.findViewById(R.id.throw_number);
        AppHost.waitFor("today's counts", () -> "10".equals(throwsLeft.getText().toString()), 30000);

        sea.findViewById(R.id.throw_layout).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        ((EditText) write.findViewById(R.id.drift_bottle_throw_edittext)).setText("你好，远方");
        write.findViewById(R.id.rightBtn).performClick();
        AppHost.waitFor("one throw used", () -> "9".equals(throwsLeft.getText().toString()), 30000);

        // one's bottles, with the time they were thrown (today: HH:mm); taps a second apart count
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The rightBtn id is reused here, looked up on the screen itself rather than in the write
        // dialog as above.
        sea.findViewById(R.id.rightBtn).performClick();
        DriftBottleMyBottleActivity mine = host.follow(DriftBottleMyBottleActivity.class);
        AppHost.waitFor("the bottle listed", () -> AppHost.withText(mine.getWindow().getDecorView(), "你好，远方") != null, 30000);
        // The time view is found in the parent of the view holding the bottle's text, so the
        // content and time must be siblings in one row.
        TextView time = ((View) AppHost.withText(mine.getWindow().getDecorView(), "你好，远方").getParent())
                .findViewById(R.id.my_bottle_adapter_time);
        // The pattern demands two digits, a colon and two digits, so a full date or an unpadded
        // hour such as 9:05 fails. The actual text serves as the failure message.
        assertTrue(time.getText().toString(), time.getText().toString().matches("\\d\\d:\\d\\d"));

        // another user fishes once and throws until none is left today
        JSONObject other = host.otherUser("13800005001");
        assertEquals("ok", host.api(other, "/bottle/find").getString("status"));
        // Ten sends use up the allowance shown earlier as 10, and each must succeed before the
        // eleventh is refused.
        for (int i = 0; i < 10; i++) {
            assertEquals("ok", host.api(other, "/bottle/send?content=hi" + i).getString("status"));
        }
        assertEquals("no_chance", host.api(other, "/bottle/send?content=more").getString("err_code"));
        JSONObject left = host.api(other, "/bottle/index").getJSONObject("data");
        assertEquals(0, left.getIntValue("send"));
        // Nine left after the single find above implies a daily fishing allowance of ten.
        assertEquals(9, left.getIntValue("fishing"));
    }
}
