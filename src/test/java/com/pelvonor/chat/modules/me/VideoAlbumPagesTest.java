/*
 * Checks that a long-press after paging deletes the video that was pressed. It seeds 21 videos
 * through the backend API and opens the album. It pulls up at the end of the list with synthetic
 * touch events so that a second page loads, then scrolls back and long-presses the first video.
 * The deletion is checked through the backend's count and list, which shows that the pressed
 * position still maps to the right video after the adapter grew. VideoAlbums.layOut gives the
 * RecyclerView a fixed 1080-pixel-wide size so that findViewHolderForAdapterPosition can return
 * holders.
 */
package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The own private videos over two pages: a long-press deletes the video pressed. */
@RunWith(RobolectricTestRunner.class)
public class VideoAlbumPagesTest {

    /** With a second page loaded, a long-press on the first video deletes that video, not one of the second page. */
    @Test
    public void longPressDeletesThePressedVideoAfterASecondPage() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13800000303");
        JSONObject me = host.appUser();
        String folder = "user/" + me.getString("uid") + "/";
        // a page holds 20: the 21st comes on the second
        for (int i = 0; i < 21; i++) {
            // The loop index makes each cover name and file name distinct.
            host.api(me, "/video/create?cover_filename=" + folder + "jpg_678_c" + i + ".jpg&filename=" + folder
                    + "mp4_4096_v" + i + ".mp4&length=75000&created_in=" + CreateInType.VIDEO_LIST_ACTIVITY.getValue());
        }
        // The test relies on the first entry of the backend's list being the album's first video.
        // Its id is the one that must disappear.
        long first = host.api(me, "/user/info?infos=video_list").getJSONArray("video_list").getJSONObject(0).getLongValue("id");
        VideoListActivity list = VideoAlbums.openOwnVideos(host, main);
        RecyclerView album = list.findViewById(R.id.photo_list);
        // refresh header, upload tile, the videos, footer
        AppHost.waitFor("the first page", () -> album.isShown() && album.getAdapter().getItemCount() == 23, 10000);
        // The list is laid out, scrolled to position 22 (the footer), and laid out again so the
        // scroll takes effect before the drag.
        VideoAlbums.layOut(album, 1920);
        album.scrollToPosition(22);
        VideoAlbums.layOut(album, 1920);
        // a finger drags the list's end up and lets go: the list asks for the next page
        long now = SystemClock.uptimeMillis();
        album.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, 1500, 0));
        for (int y = 1400; y >= 1000; y -= 100) {
            album.dispatchTouchEvent(MotionEvent.obtain(now, now + 1500 - y, MotionEvent.ACTION_MOVE, 540, y, 0));
        }
        album.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 540, 1000, 0));
        AppHost.waitFor("the second page", () -> album.getAdapter().getItemCount() == 24, 10000);
        // At the top, position 2 is the first video, after the header at 0 and the upload tile at
        // 1.
        album.scrollToPosition(0);
        VideoAlbums.layOut(album, 1920);

        album.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // The lambda cannot throw checked exceptions, so a failing API call is wrapped. The count
        // drops from 21 to 20 once the delete lands.
        AppHost.waitFor("the video deleted", () -> {
            try {
                return host.api(me, "/user/info?infos=video_count").getIntValue("video_count") == 20;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000);
        // Every remaining video's id must differ from the first one's.
        for (Object video : host.api(me, "/user/info?infos=video_list").getJSONArray("video_list")) {
            assertTrue("the pressed video is gone", ((JSONObject) video).getLongValue("id") != first);
        }
    }

    /**
     * The same depth-first text click as in the other album test: every TextView whose text
     * matches is clicked.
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
