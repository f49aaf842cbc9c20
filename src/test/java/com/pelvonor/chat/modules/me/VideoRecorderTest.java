/*
 * Checks the recorder's sticker panel and its refusal of a short video. It puts a 3 s clip among
 * the device's videos, logs in, and opens the recorder from the empty album. It then checks that
 * the beauty panel's sticker tab lists three items, and that picking the clip in the local tab is
 * refused because it is below the 5 s minimum.
 */
package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;

import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The recorder opened from the own private videos: its beauty panel's sticker tab lists the
 * stand-in's stickers, and its local tab refuses a video under 5 s, the length read from the file.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {

    @Test
    public void recorderListsStickersAndRefusesShortVideo() throws Exception {
        AppHost host = AppHost.start();
        VideoAlbums.clipOnDevice(3);
        MainActivity main = host.loginByPhone("13800000303");
        CaptureVideoActivity capture = VideoAlbums.openRecorder(host, VideoAlbums.openOwnVideos(host, main));

        capture.findViewById(R.id.iv_beauty).performClick();
        DialogFragment panel = capture.getBeautyDialogFragment();
        // The panel's dialog appears only after the click, so the test polls for it before
        // reaching into its views.
        AppHost.waitFor("the beauty panel", () -> panel.getDialog() != null && panel.getDialog().isShowing(), 5000);
        Dialog dialog = panel.getDialog();
        dialog.findViewById(R.id.btn_sticker).performClick();
        RecyclerView stickers = dialog.findViewById(R.id.lrv_list);
        // The sticker list is filled asynchronously; the test waits until it holds exactly 3
        // items.
        AppHost.waitFor("the stickers", () -> stickers.getAdapter().getItemCount() == 3, 10000);
        panel.dismiss();

        // Picking the 3 s clip gives a toast saying the video may not be shorter than 5 s.
        VideoAlbums.pickTheDeviceVideo(host, capture);
        assertEquals("视频长度不能小于5秒", ShadowToast.getTextOfLatestToast());
        // The recorder stays open, so no result goes back to the album.
        assertFalse(capture.isFinishing());
    }
}
