/*
 * Logs one user in, opens a chat with a second user, taps the chat's gift button and waits for the
 * popup's pager to show the gift named rose.
 */
package com.pelvonor.chat.modules.session.gift;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gift panel opened from a chat shows the gifts on its pages. */
@RunWith(RobolectricTestRunner.class)
public class ChatGiftPopupTest {

    @Test
    public void giftPanelShowsTheGifts() throws Exception {
        AppHost host = AppHost.start();
        // The chat partner is a second account, and its uid and nickname are what the chat screen
        // is opened with below.
        JSONObject other = host.otherUser("13800000311");
        Activity main = host.loginByPhone("13800000310");
        ChatActivity.navToChat(main, other.getString("uid"), other.getString("nickname"), "");
        Activity chat = host.follow(ChatActivity.class);
        chat.findViewById(R.id.s_chat_gift).performClick();

        // The panel is a popup window rather than an activity, so it is looked for through the
        // application's shadow, waiting up to 20 s.
        AppHost.waitFor("the gift panel", () -> shadowOf(host.app).getLatestPopupWindow() != null, 20000);
        View pager = shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.vp_gift_pop);
        AppHost.waitFor("the gifts on the panel's page", () -> AppHost.shows(pager, "rose"), 20000);
    }
}
