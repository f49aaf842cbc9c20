/*
 * Puts three pictures in the device's media list and starts a multi-pick with a limit of nine. It
 * opens the grid the picker started and ticks the cells at positions 2 and 0. The listener must
 * receive the pictures in tick order, and the grid must finish after done.
 */
package com.renredex.imagepicker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvonor.chat.DeviceMedia;
import com.pelvonor.chat.R;
import com.pelvonor.chat.model.Photo;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.ui.activity.ImagesGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImagePickerTest {

    @Test
    public void handsTheTickedPicturesToTheListenerInTheOrderTicked() throws Exception {
        // The media list is shared state, so it is cleared before this test adds its own rows.
        DeviceMedia.clear();
        // Each row gives a path, a display name and a date added. Listed newest first, position 0
        // holds c.jpg (300) and position 2 holds a.jpg (100).
        for (String[] row : new String[][]{{"/sdcard/DCIM/c.jpg", "c.jpg", "300"}, {"/sdcard/DCIM/b.jpg", "b.jpg", "200"},
                {"/sdcard/DCIM/a.jpg", "a.jpg", "100"}}) {
            DeviceMedia.add(MediaStore.Images.Media.DATA, row[0], MediaStore.Images.Media.DISPLAY_NAME, row[1],
                    MediaStore.Images.Media.DATE_ADDED, row[2]);
        }
        // A plain set-up activity is enough to start the picker's grid from.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        final List<ImageItem> picked = new ArrayList<>();
        AndroidImagePicker picker = AndroidImagePicker.getInstance();
        picker.setSelectLimit(9);
        picker.setShouldShowPrivatePhoto(false);
        // The listener adds every item it receives, so the list holds exactly what the picker
        // hands back on done.
        picker.pickMulti(caller, false, new AndroidImagePicker.OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(List<ImageItem> items, List<Photo> remote_photos) {
                picked.addAll(items);
            }
        });

        // Robolectric does not start the picked activity by itself, so the grid is built from the
        // intent the picker sent.
        Intent started = shadowOf(caller).getNextStartedActivity();
        ImagesGridActivity grid = Robolectric.buildActivity(ImagesGridActivity.class, started).setup().get();
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.v_picker_recycler);
        // The pictures are read off the main thread.
        long deadline = System.currentTimeMillis() + 5000;
        // The loop idles the main looper between sleeps so the loaded rows reach the adapter,
        // giving up after five seconds.
        while (list.getAdapter().getItemCount() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Laying the list out at 1080×1920 creates the view holders that
        // findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // Ticking position 2 before 0 gives a.jpg then c.jpg. The expected order matches tick
        // order, not grid order.
        box(list, 2).performClick();
        box(list, 0).performClick();
        grid.findViewById(R.id.v_picker_done).performClick();

        List<String> paths = new ArrayList<>();
        for (ImageItem item : picked) {
            paths.add(item.path);
        }
        // With dates 300, 200 and 100, the assertion holds only if the grid lists newest first
        // with no camera cell and keeps the order of ticking.
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/c.jpg"), paths);
        assertTrue(grid.isFinishing());
    }

    /**
     * The check box of the view holder at that adapter position, which toggles selection when
     * clicked.
     */
    private static View box(RecyclerView list, int position) {
        return ((ImageRecyclerAdapter.ViewHolderOther) list.findViewHolderForAdapterPosition(position)).cbSelected;
    }
}
