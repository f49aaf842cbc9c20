/*
 * Checks that the app's resources load under Robolectric: two string resources with equal text, a
 * non-empty string array and a drawable.
 */
package com.pelvonor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With a plain Application, the app's own application class and its onCreate are not built for
 * this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppResourcesTest {

    @Test
    public void readsStringArrayAndDrawableOfTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        // app_name and application_name must resolve to the same text.
        assertEquals(context.getString(R.string.app_name), context.getString(R.string.application_name));
        assertTrue(context.getResources().getStringArray(R.array.edit_information_item).length > 0);
        assertNotNull(context.getResources().getDrawable(R.drawable.icon_back_hei));
    }
}
