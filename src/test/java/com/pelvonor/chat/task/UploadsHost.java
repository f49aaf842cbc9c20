package com.pelvonor.chat.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.DeviceMedia;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;
import com.renredex.imagepicker.ui.activity.ImagesGridActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * What the upload and download tests share: pictures on the device and the app's picker, the
 * stand-in's file domain, requests as the app's own user, and taps on the app's dialogs.
 */
public final class UploadsHost {

    /** The pictures the test put on the device. */
    static final List<File> pictures = new ArrayList<>();

    private UploadsHost() {
    }

    /** Puts one small picture of each colour on the device. */
    static void putPictures(Activity activity, int... colours) throws Exception {
        pictures.clear();
        DeviceMedia.clear();
        File dir = new File(activity.getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        for (int colour : colours) {
            BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 40; x++) {
                for (int y = 0; y < 30; y++) {
                    image.setRGB(x, y, colour);
                }
            }
            File f = new File(dir, Integer.toHexString(colour) + ".png");
            ImageIO.write(image, "png", f);
            pictures.add(f);
            DeviceMedia.add(MediaStore.Images.Media.DATA, f.getPath(), MediaStore.Images.Media.DISPLAY_NAME, f.getName());
        }
    }

    /** In the picker the app opened, taps the cells at these positions (the camera cell is 0), then done in multi mode. */
    static void pick(AppHost host, boolean multi, int... positions) throws Exception {
        ImagesGridActivity grid = host.follow(ImagesGridActivity.class);
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.v_picker_recycler);
        AppHost.waitFor("the pictures", () -> list.getAdapter().getItemCount() > pictures.size(), 5000);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int p : positions) {
            View cell = list.findViewHolderForAdapterPosition(p).itemView;
            cell.findViewById(multi ? R.id.iv_thumb_check : R.id.iv_thumb).performClick();
        }
        if (multi) {
            grid.findViewById(R.id.v_picker_done).performClick();
        }
    }

    /** The bytes the file domain serves under this name (404 gives null). */
    static byte[] served(String name) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(PreferenceManager.getInstance().getFileDomain() + name).openConnection();
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A request as the app's own user, to read what the stand-in holds for it. */
    static JSONObject mine(AppHost host, String pathAndQuery) {
        try {
            return host.api(host.appUser(), pathAndQuery);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The names of the pictures put on the device, as the app names their uploads. */
    static Set<String> uploadNames() {
        Set<String> names = new HashSet<>();
        for (File f : pictures) {
            names.add(UploadFileTask2.getFileName(f.getPath()));
        }
        return names;
    }

    static void assertServedAsPut(String name) throws Exception {
        for (File f : pictures) {
            if (UploadFileTask2.getFileName(f.getPath()).equals(name)) {
                assertArrayEquals(name, Files.readAllBytes(f.toPath()), served(name));
                return;
            }
        }
        throw new AssertionError("not a picked picture: " + name);
    }

    static void tapText(Dialog dialog, String text) {
        View v = AppHost.withText(dialog.getWindow().getDecorView(), text);
        assertTrue("no " + text, v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item views of the album's list that hold a picture (the upload cell and the photos). */
    static List<View> cells(RecyclerView list) {
        List<View> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.img) != null) {
                found.add(list.getChildAt(i));
            }
        }
        return found;
    }

    static void tapPlus(MainActivity main, int item) {
        main.findViewById(R.id.s_tab_plus).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("plus")).getDialog().findViewById(item).performClick();
    }
}
