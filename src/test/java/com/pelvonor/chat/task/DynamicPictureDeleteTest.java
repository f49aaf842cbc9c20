/*
 * Picks two pictures for a new dynamic and deletes the second one through its long-click menu. It
 * then long-clicks the cell at the same position, which is now the add cell. Deleting must go from
 * two picked items to one, and the second attempt must leave one, whether or not a menu opens.
 */
package com.pelvonor.chat.task;

import static com.pelvonor.chat.task.UploadsHost.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.dynamic.DynamicAddActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.adapter.DynamicAddPhotoListAdaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Deleting the last of two picked pictures of a new dynamic: its cell, now the add cell, offers no delete. */
@RunWith(RobolectricTestRunner.class)
public class DynamicPictureDeleteTest {

    @Test
    public void theAddCellAfterDeletingTheLastPictureOffersNoDelete() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13800001612");
        // Two single-colour pictures on the device give the picker exactly two items to pick.
        putPictures(main, 0x3366ff, 0xffcc33);

        DynamicAddActivity add = addDynamicWithTwoPictures(host, main);
        GridView grid = add.findViewById(R.id.gridView_dynamic_photo);
        DynamicAddPhotoListAdaper photos = (DynamicAddPhotoListAdaper) grid.getAdapter();
        // The grid has no children until it is measured and laid out, so getChildAt would return
        // null without this step.
        layOut(grid);
        assertEquals(2, photos.getImageItems().size());

        grid.getChildAt(1).performLongClick();
        tapText(ShadowDialog.getLatestDialog(), "删除照片");
        // After a delete the adapter's views change, so the grid is laid out again before it is
        // read by position.
        layOut(grid);
        assertEquals(1, photos.getImageItems().size());

        grid.getChildAt(1).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // Either the add cell shows no menu, or the test taps delete in the menu it does show. The
        // count staying at 1 is what the test checks in both cases.
        if (menu.isShowing()) {
            tapText(menu, "删除照片");
        }
        assertEquals(1, photos.getImageItems().size());
    }

    /**
     * Fixes the view to 1080×1920 pixels so its children are created and placed without a window.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
