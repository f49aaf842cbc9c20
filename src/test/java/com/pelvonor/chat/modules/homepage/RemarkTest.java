/*
 * Sets a remark name that contains an ampersand from another user's homepage and checks it end to
 * end. After a phone login, that user's homepage is opened, the remark item is chosen from the
 * more menu, and the name is typed into the edit dialog. The test waits for the page title to show
 * exactly that text, then reads remark_name back from the backend as the logged-in user.
 */
package com.pelvonor.chat.modules.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A remark name set from another user's homepage: kept as typed and shown as the page's title. */
@RunWith(RobolectricTestRunner.class)
public class RemarkTest {

    @Test
    public void remarkWithAnAmpersandIsKeptAndShownAsTyped() throws Exception {
        AppHost host = AppHost.start();
        JSONObject her = host.otherUser("13800004411");
        MainActivity main = host.loginByPhone("13800004410");
        main.startActivity(new Intent(main, HomepageActivity.class).putExtra("uid", her.getIntValue("uid")));
        HomepageActivity homepage = host.follow(HomepageActivity.class);
        TextView name = homepage.findViewById(R.id.tv_name);
        AppHost.waitFor("her homepage", () -> her.getString("nickname").contentEquals(name.getText()), 10000);

        homepage.findViewById(R.id.moreBtn).performClick();
        assertTrue(AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "设置备注").performClick());
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editText_content)).setText("Tom&Amy");
        edit.findViewById(R.id.tv_ok).performClick();

        // The title is polled because the remark is saved over the network before the page
        // changes. A value altered by escaping, or cut at the ampersand, would never match.
        AppHost.waitFor("the remark as her title", () -> "Tom&Amy".contentEquals(name.getText()), 10000);
        assertEquals("Tom&Amy", host.api(host.appUser(), "/user/info?infos=remark_name&uid=" + her.getString("uid"))
                .getString("remark_name"));
    }
}
