package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.DeviceMedia;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.renredex.imagepicker.ui.activity.ImagesGridActivity;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;

/** The video album's tests' common steps: the device's videos, and the way to the album and its recorder. */
final class VideoAlbums {

    /** Each second of a clip one solid colour: red, green, blue, then again. */
    static final int[][] COLOURS = {{255, 0, 0}, {0, 255, 0}, {0, 0, 255}};

    private VideoAlbums() {
    }

    /** Puts a 64x48 H.264 mp4 of the given seconds at 5 frames a second, made with jcodec, among the device's videos. */
    static File clipOnDevice(int seconds) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, "clip" + seconds + ".mp4");
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 5);
        for (int frame = 0; frame < seconds * 5; frame++) {
            int[] rgb = COLOURS[frame / 5 % COLOURS.length];
            Picture picture = Picture.create(64, 48, ColorSpace.RGB);
            byte[] data = picture.getPlaneData(0);
            for (int i = 0; i < data.length; i += 3) {
                data[i] = (byte) (rgb[0] - 128);
                data[i + 1] = (byte) (rgb[1] - 128);
                data[i + 2] = (byte) (rgb[2] - 128);
            }
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
        DeviceMedia.clear();
        DeviceMedia.add(MediaStore.Video.Media.DATA, file.getAbsolutePath(), MediaStore.Video.Media.DISPLAY_NAME, file.getName(),
                MediaStore.Video.Media.DATE_ADDED, 100, MediaStore.Video.Media.DURATION, seconds * 1000L);
        return file;
    }

    /** Me, the avatar, the own homepage, its private videos. */
    static VideoListActivity openOwnVideos(AppHost host, MainActivity main) throws Exception {
        main.findViewById(R.id.s_tab_me).performClick();
        AppHost.waitFor("the Me tab", () -> main.findViewById(R.id.civ_avatar) != null, 5000);
        main.findViewById(R.id.civ_avatar).performClick();
        HomepageActivity homepage = host.follow(HomepageActivity.class);
        homepage.findViewById(R.id.rl_video).performClick();
        return host.follow(VideoListActivity.class);
    }

    /** The empty album's upload button, then the recorder it opens. */
    static CaptureVideoActivity openRecorder(AppHost host, VideoListActivity list) throws Exception {
        View upload = list.findViewById(R.id.err_btn);
        AppHost.waitFor("the empty album's upload button", upload::isShown, 10000);
        upload.performClick();
        return host.follow(CaptureVideoActivity.class);
    }

    /** The local tab of the recorder, then the device's one video in the picker's grid. */
    static void pickTheDeviceVideo(AppHost host, CaptureVideoActivity capture) throws Exception {
        capture.findViewById(R.id.tv_type_local).performClick();
        ImagesGridActivity picker = host.follow(ImagesGridActivity.class);
        RecyclerView grid = picker.findViewById(R.id.v_picker_recycler);
        AppHost.waitFor("the device's videos", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1, 10000);
        layOut(grid, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_thumb).performClick();
        assertTrue(picker.isFinishing());
    }

    /** The album's one video, after the upload tile. */
    static View albumVideo(VideoListActivity list) throws Exception {
        RecyclerView album = list.findViewById(R.id.photo_list);
        // refresh header, upload tile, the video, footer
        AppHost.waitFor("the album to list the video", () -> album.isShown() && album.getAdapter().getItemCount() == 4, 10000);
        layOut(album, 1920);
        return album.findViewHolderForAdapterPosition(2).itemView;
    }

    /** Whether the album item's picture is loading the stand-in's file of that name. */
    static boolean coverShown(AppHost host, View item, String name) {
        SimpleDraweeView img = item.findViewById(R.id.img);
        return String.valueOf(img.getController()).contains("uri=" + host.backend.baseUrl() + "/" + name + ",");
    }

    static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** What the system does when a screen started for a result finishes: hands its result back. */
    static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
