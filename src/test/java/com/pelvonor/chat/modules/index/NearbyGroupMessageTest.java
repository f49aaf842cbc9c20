/*
 * Drives the nearby tab's group chat from start to finish against the test backend. A second user
 * is placed just north of the device position, and the logged-in account is made a woman both on
 * the server and in local preferences. The test then picks that one user, sends a text through the
 * choice dialog and polls the receiver's message list until it arrives. The text carries an '&',
 * so the final comparison fails if the message is cut or changed on its way.
 */
package com.pelvonor.chat.modules.index;

import static com.pelvonor.chat.modules.index.ScreenViews.find;
import static com.pelvonor.chat.modules.index.ScreenViews.fragment;
import static com.pelvonor.chat.modules.index.ScreenViews.texts;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.index.fragment.NearByDistanceFragment;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The nearby tab's group chat: a text sent to the chosen users reaches them as it was typed.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyGroupMessageTest {

    @Test
    public void aGroupMessageReachesTheChosenUserWhole() throws Exception {
        AppHost host = AppHost.start();
        // The device position is fed through the "stub_location" preferences before login. The
        // other user's 39.9010 against 39.9000 is 0.001 degree of latitude, about 111 m, so it is
        // well within reach.
        host.app.getSharedPreferences("stub_location", Context.MODE_PRIVATE).edit()
                .putString("latitude", "39.9000").putString("longitude", "116.4000").commit();
        JSONObject near = host.otherUser("13800003111");
        host.api(near, "/user/locate?x=39.9010&y=116.4000");

        MainActivity main = host.loginByPhone("13800003110");
        // a woman's account: group chat is offered to women
        host.api(host.appUser(), "/user/update?gender=2");
        // The gender is set in the app's own preferences as well as on the server, so both agree
        // before the nearby tab is opened.
        PreferenceManager.getInstance().setUserGender(2);
        find(main.findViewById(R.id.tab_index), 0, "附近").performClick();
        NearByDistanceFragment list = fragment(main, NearByDistanceFragment.class, f -> true);
        // Exactly one nickname row means the located user has loaded; with one other user located,
        // the logged-in user is not expected among the rows.
        AppHost.waitFor("the located user", () -> texts(list.getView(), R.id.tv_nickname).size() == 1, 20000);

        // group chat: the user is chosen, then a text is sent to the choice
        list.getView().findViewById(R.id.index_group_chat).performClick();
        // The first tap on the group chat button brings up the per-row iv_chat mark used for
        // choosing. The second tap, after the row is picked, opens the action list that holds
        // "发送文字消息".
        AppHost.waitFor("the choice box", () -> list.getView().findViewById(R.id.iv_chat).isShown(), 10000);
        list.getView().findViewById(R.id.iv_chat).performClick();
        list.getView().findViewById(R.id.index_group_chat).performClick();
        AppHost.inDialogs("发送文字消息").performClick();
        // The latest dialog is the text entry opened by the chosen action, holding et_message and
        // the yes button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_message)).setText("see you at 8 & bring tea");
        dialog.findViewById(R.id.yes).performClick();

        // The receiver reads the app user's messages through its own session, keyed by the app
        // user's uid.
        String msgs = "/user/info?infos=msg_list&uid=" + host.appUser().getString("uid");
        AppHost.waitFor("the message", () -> {
            try {
                // host.api throws checked exceptions, so any failure here is rethrown unchecked
                // instead of being read as "not yet".
                return !host.api(near, msgs).getJSONObject("msg_list").getJSONArray("list").isEmpty();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 20000);
        assertEquals("see you at 8 & bring tea", host.api(near, msgs).getJSONObject("msg_list").getJSONArray("list")
                .getJSONObject(0).getJSONObject("data").getString("content"));
    }
}
