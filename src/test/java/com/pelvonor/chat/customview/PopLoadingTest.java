/*
 * Shows the PopLoading singleton over a bare Activity, using the text set through the chained
 * setText. It checks that the dialog shows that text, then hides it and checks that the same
 * dialog is no longer showing.
 */
package com.pelvonor.chat.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.pelvonor.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopLoadingTest {

    @Test
    public void showsItsTextOverTheActivityAndHides() {
        // setup runs create, start and resume, so the activity has a window a dialog can be shown
        // over.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PopLoading.getInstance().setText("正在上传").show(activity);
        // The reference is kept so that, after hide, the test checks this same dialog rather than
        // whatever is latest then.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在上传", ((TextView) dialog.findViewById(R.id.v_pop_loading_text)).getText().toString());

        PopLoading.getInstance().hide(activity);
        assertFalse(dialog.isShowing());
    }
}
