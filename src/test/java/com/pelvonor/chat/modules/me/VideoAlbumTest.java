package com.pelvonor.chat.modules.me;

import static com.pelvonor.chat.modules.me.VideoAlbums.COLOURS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.adapter.BigImgVpagerAdp;
import com.pelvonor.chat.task.UploadFileTask2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * From SplashActivity and a phone login to the own private videos, where a video among the
 * device's own is picked in the recorder's local tab, its cover chosen from the frames taken out of
 * it, both uploaded to the stand-in, the video created there and listed in the album.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAlbumTest {

    @Test
    public void pickedVideoGoesWithItsChosenCoverIntoTheAlbum() throws Exception {
        AppHost host = AppHost.start();
        File clip = VideoAlbums.clipOnDevice(6);
        MainActivity main = host.loginByPhone("13800000301");
        VideoListActivity list = VideoAlbums.openOwnVideos(host, main);
        CaptureVideoActivity capture = VideoAlbums.openRecorder(host, list);
        VideoAlbums.pickTheDeviceVideo(host, capture);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        VideoAlbums.returnResult(list, capture);

        // the stand-in has not had the file yet, so its cover is chosen
        VideoSetCoverActivity cover = host.follow(VideoSetCoverActivity.class);
        cover.onWindowFocusChanged(true);
        ViewPager pager = cover.findViewById(R.id.big_img_vpager);
        AppHost.waitFor("the video's frames", () -> pager.getAdapter() != null, 20000);
        RecyclerView frames = cover.findViewById(R.id.recyclerView);
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals(10, frames.getAdapter().getItemCount());
        // ten frames at 1/12 .. 10/12 of the 6 s, each the colour the clip shows then
        BigImgVpagerAdp shown = (BigImgVpagerAdp) pager.getAdapter();
        String[] framePaths = new String[10];
        for (int i = 0; i < 10; i++) {
            framePaths[i] = shown.getItem(i).getArguments().getString("filePath").substring("file://".length());
            assertEquals("frame " + i, (i + 1) / 2 % COLOURS.length, colourAt(framePaths[i]));
        }

        // the third frame (green) is chosen and saved: cover and video uploaded, the video created
        VideoAlbums.layOut(frames, 300);
        frames.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.small_img).performClick();
        assertEquals(2, pager.getCurrentItem());
        // the names the uploads give the files (the saved frame is moved away once uploaded)
        String coverName = UploadFileTask2.getFileName(framePaths[2]);
        String videoName = UploadFileTask2.getFileName(clip.getAbsolutePath());
        cover.findViewById(R.id.info_save).performClick();
        AppHost.waitFor("cover and video uploaded and the video created", cover::isFinishing, 30000);
        assertEquals(Activity.RESULT_OK, shadowOf(cover).getResultCode());
        JSONObject me = host.appUser();
        JSONArray videos = host.api(me, "/user/info?infos=video_list").getJSONArray("video_list");
        assertEquals(1, videos.size());
        assertEquals(coverName, videos.getJSONObject(0).getString("cover_filename"));
        assertEquals(videoName, videos.getJSONObject(0).getString("filename"));

        // back in the album, the video is listed after the upload tile with its length and cover
        VideoAlbums.returnResult(list, cover);
        View item = VideoAlbums.albumVideo(list);
        assertEquals("00:06", ((TextView) item.findViewById(R.id.length)).getText().toString());
        assertTrue(VideoAlbums.coverShown(host, item, coverName));
    }

    /** The index in COLOURS of the colour in the middle of the picture file. */
    private static int colourAt(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int[] channels = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
        int strongest = 0;
        for (int i = 1; i < 3; i++) {
            if (channels[i] > channels[strongest]) {
                strongest = i;
            }
        }
        return strongest;
    }
}
