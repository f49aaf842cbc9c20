/*
 * Plays two fishing runs on the drift-bottle screen. Another user first sends a bottle, so there
 * is one to fish. The test triggers the image pipeline's final-image callback by hand through the
 * listener the screen put on the scene's controller. With no Animatable, the still picture must
 * lead to a fetched bottle and restored controls. With a running Animatable and the screen
 * destroyed, no dialog may appear and the server's fishing count must stay the same.
 */
package com.pelvonor.chat.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.drift_bottle.DriftBottleActivity;
import com.pelvonor.chat.modules.drift_bottle.widget.DriftBottleOpenBottleDialog;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Fishing plays the stand-in's still scene, then fetches a bottle and brings the buttons back; a screen left while the scene plays fetches none. */
@RunWith(RobolectricTestRunner.class)
public class DriftBottleSceneTest {

    @Test
    public void afterTheStillFishingSceneTheBottleIsFetched() throws Exception {
        AppHost host = AppHost.start();
        JSONObject other = host.otherUser("13800001612");
        // A bottle sent by someone else gives the later fish a result to open.
        host.api(other, "/bottle/send?content=hello");
        MainActivity main = host.loginByPhone("13800001613");
        ActivityController<DriftBottleActivity> screen = Robolectric.buildActivity(DriftBottleActivity.class,
                new Intent(main, DriftBottleActivity.class)).setup();
        DriftBottleActivity bottles = screen.get();
        // The counts arrive asynchronously, so clicking before the count text shows this value
        // would fish before the screen has its index data.
        AppHost.waitFor("the counts", () -> "10".contentEquals(((TextView) bottles.findViewById(R.id.pick_up_number)).getText()), 10000);

        bottles.findViewById(R.id.pick_up_layout).performClick();
        View controls = bottles.findViewById(R.id.piaoliuping_bottom_layout);
        // The bottom controls are hidden for as long as the scene plays, so GONE here shows the
        // click started the scene.
        assertEquals(View.GONE, controls.getVisibility());
        // the image pipeline hands over the scene: a still picture, so no animation to play
        AbstractDraweeController<?, ?> scene = (AbstractDraweeController<?, ?>) ((SimpleDraweeView) bottles.findViewById(R.id.imageView_ani_pickup)).getController();
        // The listener the screen attached is read by reflection, so the test can play the
        // pipeline's part without loading a real image.
        ControllerListener<Object> pipeline = ReflectionHelpers.callInstanceMethod(scene, "getControllerListener");
        // A null Animatable stands for a still picture, so the screen must move on to fetching
        // without waiting for an animation.
        pipeline.onFinalImageSet(scene.getId(), null, null);

        AppHost.waitFor("the bottle fished", () -> ShadowDialog.getLatestDialog() instanceof DriftBottleOpenBottleDialog, 10000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The controls come back only together with the opened bottle.
        assertEquals(View.VISIBLE, controls.getVisibility());

        // an animated scene, left by back while it plays: no bottle is fished after the screen is gone
        AppHost.waitFor("the new counts", () -> "9".contentEquals(((TextView) bottles.findViewById(R.id.pick_up_number)).getText()), 10000);
        AppHost.pass(1000);
        bottles.findViewById(R.id.pick_up_layout).performClick();
        scene = (AbstractDraweeController<?, ?>) ((SimpleDraweeView) bottles.findViewById(R.id.imageView_ani_pickup)).getController();
        pipeline = ReflectionHelpers.callInstanceMethod(scene, "getControllerListener");
        // This Animatable reports it is still running, so the screen must wait on the animation
        // instead of fetching at once.
        pipeline.onFinalImageSet(scene.getId(), null, new Animatable() {
            public void start() {}
            public void stop() {}
            public boolean isRunning() { return true; }
        });
        // The dialog count taken before leaving is the baseline. Any dialog shown after the screen
        // is gone would raise it.
        int dialogs = ShadowDialog.getShownDialogs().size();
        AppHost.pass(1000);
        bottles.findViewById(R.id.backBtn).performClick();
        // Driving the controller through pause, stop and destroy ends the activity's lifecycle the
        // way leaving by back would.
        screen.pause().stop().destroy();
        AppHost.pass(5000);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The server-side count is still 9, so the second run made no fetch request, not just
        // showed no dialog.
        assertEquals(9, host.api(host.appUser(), "/bottle/index").getJSONObject("data").getIntValue("fishing"));
    }
}
