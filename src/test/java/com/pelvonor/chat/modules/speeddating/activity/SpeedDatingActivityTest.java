package com.pelvonor.chat.modules.speeddating.activity;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.zego.livedemo5.ZegoApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

/** Speed dating for a man: the screen finds a woman who waits to be dated and shows her. */
@RunWith(RobolectricTestRunner.class)
public class SpeedDatingActivityTest {

    @Test
    public void showsAWomanWhoWaits() throws Exception {
        AppHost host = AppHost.start();
        JSONObject her = host.otherUser("13800000206");
        URL start = new URL(host.backend.baseUrl() + "/room/start-dating?_uid=" + her.getString("uid")
                + "&token=" + her.getString("token"));
        try (InputStream in = start.openStream()) {
            in.readAllBytes();
        }
        JSONObject me = host.otherUser("13800000205");
        PreferenceManager.getInstance().setUserId(me.getIntValue("uid"));
        PreferenceManager.getInstance().setUserToken(me.getString("token"));
        PreferenceManager.getInstance().setUserGender(1);
        ZegoApiManager.getInstance().initSDK();
        ZegoApiManager.getInstance().initUserInfo(me.getString("uid"), "A#tester");

        SpeedDatingActivity screen = Robolectric.buildActivity(SpeedDatingActivity.class,
                new Intent(host.app, SpeedDatingActivity.class)).setup().get();
        TextView name = screen.findViewById(R.id.speed_dating_name);
        AppHost.waitFor("her name", () -> her.getString("nickname").contentEquals(name.getText()), 20000);
        assertFalse(screen.isFinishing());
    }
}
