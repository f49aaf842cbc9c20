/*
 * Checks that a BaseActivity subclass is listed in MyApplication under its simple class name from
 * create until destroy. While it lives, it is also the application's top activity.
 */
package com.pelvonor.chat.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelvonor.chat.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * An empty subclass runs only BaseActivity's own lifecycle code, and its simple name is the
     * key that hasActivity is queried with.
     */
    public static class ListedScreen extends BaseActivity {
    }

    @Test
    public void screenIsListedInTheApplicationWhileItLives() {
        // Only onCreate runs here, so the listing must already be in place after create, before
        // start or resume.
        ActivityController<ListedScreen> controller = Robolectric.buildActivity(ListedScreen.class).create();
        MyApplication app = MyApplication.getInstance();
        assertTrue(app.hasActivity("ListedScreen"));
        assertSame(controller.get(), app.getTopActivityStance());

        controller.destroy();
        assertFalse(app.hasActivity("ListedScreen"));
    }
}
