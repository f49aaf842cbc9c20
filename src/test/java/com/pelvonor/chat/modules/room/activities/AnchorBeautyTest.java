package com.pelvonor.chat.modules.room.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.zego.livedemo5.ZegoApiManager;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.constants.ZegoBeauty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * With the beauty SDK off, the anchor of a live room has the beauty panel's smoothing and
 * whitening levels on the streaming SDK's own beauty: the kept levels once the room starts
 * publishing, and each level as the panel changes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AnchorBeautyTest {

    private ActivityController<BaseRoomActivity> room;

    @After
    public void tearDown() {
        RoomController.getInstance().logoutBeforeRoom();
        if (room != null) {
            room.pause().stop().destroy();
        }
    }

    @Test
    public void panelLevelsReachTheStreamingSdk() throws Exception {
        AppHost host = AppHost.start();
        JSONObject anchor = host.otherUser("13800000311");
        PreferenceManager.getInstance().setUserId(anchor.getIntValue("uid"));
        PreferenceManager.getInstance().setUserToken(anchor.getString("token"));
        ZegoApiManager.getInstance().initSDK();
        ZegoApiManager.getInstance().initUserInfo(anchor.getString("uid"), "A#anchor");
        // a live room starts only with a cover
        host.api(anchor, "/user/set?key=room_cover&value=user/" + anchor.getString("uid") + "/jpg_1_cover.jpg");

        // the anchor opens the own live room and starts it: publishing takes the kept levels (50, 50)
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RoomController.getInstance().startActivity(from, anchor.getString("uid"), "live", "anchor", null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        room = Robolectric.buildActivity(BaseRoomActivity.class, intent).setup();
        AppHost.waitFor("the SDK stand-in to log the room in", () -> RoomController.getInstance().isExistZegoRoom(), 20000);
        assertEquals(0, kept("beautifyFeature"));
        room.get().findViewById(R.id.checkbox_agreement).performClick();
        room.get().findViewById(R.id.button_start).performClick();
        AppHost.waitFor("the room to publish", () -> (int) kept("beautifyFeature") != 0, 20000);
        assertEquals(ZegoBeauty.POLISH | ZegoBeauty.WHITEN, kept("beautifyFeature"));
        assertEquals(8.5f, kept("polishStep"));
        assertEquals(0.5f, kept("whitenFactor"));

        // in the panel, smoothing slid down to 0 turns polishing off; whitening slid up to 60
        room.get().findViewById(R.id.beauty_btn).performClick();
        AppHost.waitFor("the beauty panel", () -> panel() != null && panel().getDialog() != null && panel().getDialog().isShowing(), 5000);
        DialogFragment panel = panel();
        SeekBar smooth = panel.getDialog().findViewById(R.id.sb_beauty_smooth);
        SeekBar whiten = panel.getDialog().findViewById(R.id.sb_beauty_whiten);
        slide(smooth, KeyEvent.KEYCODE_DPAD_LEFT, 10);
        slide(whiten, KeyEvent.KEYCODE_DPAD_RIGHT, 2);
        assertEquals(0, smooth.getProgress());
        assertEquals(60, whiten.getProgress());
        assertEquals(ZegoBeauty.WHITEN, kept("beautifyFeature"));
        assertEquals(1f, kept("polishStep"));
        assertEquals(0.6f, kept("whitenFactor"));
        assertTrue(panel.getDialog().isShowing());
    }

    private DialogFragment panel() {
        return (DialogFragment) room.get().getSupportFragmentManager().findFragmentByTag("BeautyDialogFragment3");
    }

    /** A person moving the slider by the arrow keys, one step (5) a press. */
    private static void slide(SeekBar bar, int keyCode, int presses) {
        for (int i = 0; i < presses; i++) {
            bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
    }

    /** What the shared ZegoLiveRoom stand-in was last set. */
    private static Object kept(String name) {
        try {
            Field field = ZegoLiveRoom.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(ZegoApiManager.getInstance().getZegoLiveRoom());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
