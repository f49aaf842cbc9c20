/*
 * Checks how one album video is rendered, played and deleted. The video is seeded straight through
 * the backend API, and then the own-videos album is opened through the UI. VideoAlbums helpers do
 * the navigation, the wait for the list and the cover check. The private click helper finds menu
 * entries in dialogs by their text. The steps run strictly in order: the video is created, the
 * album is opened, the item is tapped, and then the item is long-pressed.
 */
package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The own private videos from SplashActivity and a phone login: a video created on the stand-in as
 * the cover screen creates it (cover_filename, filename, length) is listed with its length and
 * cover, a tap plays the stand-in's file, and a long-press deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAlbumListTest {

    @Test
    public void albumVideoPlaysFromTheStandInAndLongPressDeletesIt() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13800000302");
        JSONObject me = host.appUser();
        // Files live under the user's own folder, user/<uid>/. The same paths are used later to
        // check the cover URI and the playback URI.
        String folder = "user/" + me.getString("uid") + "/";
        host.api(me, "/video/create?cover_filename=" + folder + "jpg_678_c0ffee.jpg&filename=" + folder
                + "mp4_4096_f00d.mp4&length=75000&created_in=" + CreateInType.VIDEO_LIST_ACTIVITY.getValue());
        VideoListActivity list = VideoAlbums.openOwnVideos(host, main);
        View item = VideoAlbums.albumVideo(list);
        assertEquals("01:15", ((TextView) item.findViewById(R.id.length)).getText().toString());
        assertTrue(VideoAlbums.coverShown(host, item, folder + "jpg_678_c0ffee.jpg"));

        item.performClick();
        // The tap opens a player dialog, which getLatestDialog returns as the most recently shown
        // dialog.
        Dialog player = ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        // The player's URI is the backend's base URL joined to the stored filename with a slash.
        assertEquals(host.backend.baseUrl() + "/" + folder + "mp4_4096_f00d.mp4",
                shadowOf((VideoView) player.findViewById(R.id.vv_player)).getVideoURIString());
        player.findViewById(R.id.fl_player_root).performClick();

        item.performLongClick();
        // The long-press opens a menu dialog. Its delete entry is found by text, and then the
        // confirm dialog's yes button is pressed.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        View upload = list.findViewById(R.id.err_btn);
        // The upload button appears only when the album is empty, so seeing it marks the delete as
        // done. The backend's list is then checked as well.
        AppHost.waitFor("the emptied album", upload::isShown, 10000);
        assertTrue(host.api(me, "/user/info?infos=video_list").getJSONArray("video_list").isEmpty());
    }

    /**
     * Walks the view tree depth-first and clicks each TextView whose text equals text exactly. It
     * does nothing if no view matches, and it keeps walking after a match, so two matching views
     * would both be clicked.
     */
    private static void click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
