/*
 * Builds MainActivity directly with Robolectric, with no login or backend, and checks its tab
 * switching and the plus sheet's placement. Each tap is followed by idling the main looper, so
 * pending fragment work runs before anything is read. A tab counts as shown when the main
 * container holds exactly one child and that child is the view of a resumed fragment of the
 * expected type.
 */
package com.pelvonor.chat.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.dynamic.DynamicFragment;
import com.pelvonor.chat.modules.index.IndexFragment;
import com.pelvonor.chat.modules.me.MeFragment;
import com.tencent.qcloud.timchat.ui.ConversationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachTabShowsItsFragmentAlone() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShown(activity, IndexFragment.class);

        tap(activity, R.id.s_tab_dynamic);
        assertShown(activity, DynamicFragment.class);

        tap(activity, R.id.s_tab_msg);
        assertShown(activity, ConversationFragment.class);

        tap(activity, R.id.s_tab_me);
        assertShown(activity, MeFragment.class);

        // Back to the first tab: the same fragment comes back.
        Fragment index = activity.getSupportFragmentManager().findFragmentByTag("main_tab_0");
        tap(activity, R.id.s_tab_index);
        assertShown(activity, IndexFragment.class);
        // The fragment tagged main_tab_0 before the switch is compared by identity with the one
        // shown again, so going back must reuse it, not build a new one.
        assertTrue(index == shownFragment(activity));
    }

    @Test
    public void thePlusSheetShownAgainSitsFullWidthAtTheBottom() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity, R.id.s_tab_plus);
        // The plus tab shows a DialogFragment under the tag "plus", which the test keeps to show
        // again.
        DialogFragment plus = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("plus");
        assertAtTheBottom(plus);

        // The same fragment shown again builds a new dialog window around its cached view.
        plus.dismiss();
        // Idling lets the dismissal finish before show is called, so the second show works on a
        // new dialog.
        shadowOf(Looper.getMainLooper()).idle();
        plus.show(activity.getSupportFragmentManager(), "plus");
        shadowOf(Looper.getMainLooper()).idle();
        assertAtTheBottom(plus);
    }

    private static void assertAtTheBottom(DialogFragment plus) {
        // The attributes are read from the dialog the fragment holds now, so the second call
        // checks the rebuilt window.
        WindowManager.LayoutParams attributes = plus.getDialog().getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, attributes.gravity);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, attributes.width);
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Fragment transactions commit asynchronously on the main looper; idling it runs them, so
        // the next assertion sees the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shownFragment(MainActivity activity) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.s_main_container);
        // More than one child would mean another tab's view was left in place, so the count must
        // be exactly 1.
        assertEquals(1, container.getChildCount());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.getView() == container.getChildAt(0)) {
                return fragment;
            }
        }
        // Reached when no fragment owns the container's child; assertShown then fails on its type
        // check with "shown: null".
        return null;
    }

    private static void assertShown(MainActivity activity, Class<?> type) {
        Fragment shown = shownFragment(activity);
        assertTrue("shown: " + shown, type.isInstance(shown));
        // The shown fragment must also be resumed, not merely attached.
        assertTrue(shown.isResumed());
    }
}
