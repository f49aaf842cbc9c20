package com.pelvonor.chat.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.DeviceMedia;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.dynamic.DynamicAddActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.renredex.imagepicker.ui.activity.ImagesGridActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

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

    /** The plus menu's new dynamic, with the device's first two pictures picked in the picker. */
    static DynamicAddActivity addDynamicWithTwoPictures(AppHost host, MainActivity main) throws Exception {
        tapPlus(main, R.id.btn_dynamic);
        DynamicAddActivity add = host.follow(DynamicAddActivity.class);
        add.findViewById(R.id.iv_add).performClick();
        tapText(ShadowDialog.getLatestDialog(), "添加照片");
        pick(host, true, 1, 2);
        return add;
    }

    /** The chat messages of type text that this device of the user receives from now on. */
    static List<JSONObject> textMessages(MqttClient device, JSONObject user) throws Exception {
        List<JSONObject> received = new CopyOnWriteArrayList<>();
        device.subscribe("user/" + user.getString("uid"), 0, (topic, msg) -> {
            JSONObject m = JSON.parseObject(new String(msg.getPayload(), StandardCharsets.UTF_8));
            if ("text".equals(m.getString("type"))) {
                received.add(m);
            }
        });
        return received;
    }

    /** Holds the chat's record button for 1.1 s while the microphone records these bytes. */
    static void recordVoice(ChatActivity chat, byte[] voice) throws Exception {
        chat.findViewById(R.id.s_chat_voice_toggle).performClick();
        View record = chat.findViewById(R.id.s_chat_voice_record);
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Files.write(((File) ReflectionHelpers.getField(chat, "voiceFile")).toPath(), voice);
        Thread.sleep(1100);
        record.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
