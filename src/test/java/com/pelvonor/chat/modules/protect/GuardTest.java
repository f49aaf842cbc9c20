/*
 * Checks opening a guard on user b and seeing it on both sides. It opens b's guard page in a web
 * view and fetches the page that view loaded, to read the user object embedded in it. It then
 * calls the app's APPJs JavaScript bridge directly with a ward/create action, the same
 * createAction call the page contains. With 100 coins the bridge brings up the recharge offer;
 * after 300 more coins it opens the first-level guard. The result is checked in the Me tab's guard
 * list and in b's ward_count and ward_list from the backend.
 */
package com.pelvonor.chat.modules.protect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.webview.LKJSObject;
import com.pelvonor.chat.customview.webview.ProtectOpenWebView;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.stub.backend.TestCoins;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuardTest {

    @Test
    public void guardPageOpensAGuardForItsCoinsAndBothListsShowIt() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13800006000");
        JSONObject b = host.otherUser("13800006001");
        String nickname = host.api(b, "/user/info?infos=nickname").getString("nickname");
        // The user starts with 100 coins, which the first attempt below finds too few.
        TestCoins.credit(host.backend, host.appUser().getLongValue("uid"), 100);

        // b's guard page, as a call or a room opens it: its levels, each calling the app's bridge
        Intent intent = new Intent(host.app, ProtectActivity.class);
        intent.putExtra("user_id", b.getString("uid"));
        intent.putExtra("type", "chat");
        // setup() runs the activity through create, start and resume, so its web view exists
        // before it is looked up.
        ProtectActivity guardPage = Robolectric.buildActivity(ProtectActivity.class, intent).setup().get();
        WebView web = ProtectOpenWebView.getInstance(guardPage).getWebView().getRefreshableView();
        String html;
        // The last loaded URL is opened with java.net.URL and read in full as UTF-8 text, without
        // rendering it.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains("白银守护") && html.contains("王者守护") && html.contains("APPJs.createAction"));
        // The lazy match takes the text from "var user = " up to the first "};" on the same line,
        // because "." does not cross a newline.
        Matcher user = Pattern.compile("var user = (\\{.*?\\});").matcher(html);
        assertTrue(user.find());
        JSONObject params = JSON.parseObject(user.group(1));
        assertEquals(nickname, params.getString("nickname"));
        // The page's own user object becomes the action's params, with level 1 and number 1 added.
        // The nickname check above proves it belongs to b.
        params.put("level", "1");
        params.put("number", "1");
        JSONObject action = new JSONObject();
        action.put("action", "ward/create");
        action.put("title", "");
        action.put("params", params);
        // The object registered under APPJs is cast to LKJSObject and called from the test thread.
        LKJSObject bridge = (LKJSObject) shadowOf(web).getJavascriptInterface("APPJs");

        // short of coins: the app's recharge offer; with enough, the guard opens
        bridge.createAction(action.toJSONString());
        // Each outcome shows up as a dialog, found by its text within 30 s.
        AppHost.waitFor("the recharge offer", () -> AppHost.inDialogs("金币不足，请充值") != null, 30000);
        // Adds 300 coins and repeats the same action, which now succeeds.
        TestCoins.credit(host.backend, host.appUser().getLongValue("uid"), 300);
        bridge.createAction(action.toJSONString());
        AppHost.waitFor("the guard opened", () -> AppHost.inDialogs("您已成功开通白银守护") != null, 30000);
        guardPage.finish();

        // whom one guards, from the Me tab; and b's guards
        main.findViewById(R.id.s_tab_me).performClick();
        AppHost.waitFor("the Me tab", () -> main.findViewById(R.id.protect_linear) != null, 30000);
        main.findViewById(R.id.protect_linear).performClick();
        ProtectForMeActivity mine = host.follow(ProtectForMeActivity.class);
        // The list must show b's nickname and a label with 30 days remaining.
        AppHost.waitFor("b in the list", () -> AppHost.withText(mine.getWindow().getDecorView(), nickname) != null
                && AppHost.withText(mine.getWindow().getDecorView(), "剩余30天") != null, 30000);
        // The "|" asks for two infos in one request. ward_count and level come back as strings.
        JSONObject guards = host.api(b, "/user/info?infos=ward_count|ward_list");
        assertEquals("1", guards.getString("ward_count"));
        assertEquals("1", guards.getJSONArray("ward_list").getJSONObject(0).getJSONObject("ward_data").getString("level"));
    }
}
