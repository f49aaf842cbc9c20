/*
 * Logs a user in, adds two pictures and picks them in the private album. The album list and the
 * server's photo_list must then agree, and every listed file must be served with the bytes that
 * were uploaded. One photo is deleted through its long-press dialog, and the delete is checked
 * both in the list and on the server. Last, an upload row written straight into the repository is
 * recorded as unfinished, and a fresh launch must upload it, clear the row and have the backend
 * report the file.
 */
package com.pelvonor.chat.task;

import static com.pelvonor.chat.task.UploadsHost.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.PhotoListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Photos picked in the album go up through the OSS SDK to the stand-in, are listed and served, and
 * one is deleted; an upload left unfinished goes up when the app starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumUploadTest {

    @Test
    public void photosUploadedInTheAlbumAreListedAndOneIsDeletedAndAnUnfinishedOneGoesUpAtTheNextStart() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13800001601");
        putPictures(main, 0xff3366, 0x33ff66);

        tapPlus(main, R.id.btn_private_photo);
        PhotoListActivity album = host.follow(PhotoListActivity.class);
        album.findViewById(R.id.topBarRightBtn).performClick();
        pick(host, true, 1, 2);

        RecyclerView photos = (RecyclerView) album.findViewById(R.id.photo_list);
        // The list holds one cell more than there are photos, so two photos make 3 cells and,
        // after the delete, one photo makes 2.
        AppHost.waitFor("two photos listed", () -> cells(photos).size() == 3, 20000);
        JSONArray listed = mine(host, "/user/info?infos=photo_list").getJSONArray("photo_list");
        Set<String> names = new HashSet<>();
        for (int i = 0; i < listed.size(); i++) {
            names.add(listed.getJSONObject(i).getString("filename"));
            // The names gathered here must match the names the uploads used, which are compared
            // after the loop.
            assertServedAsPut(listed.getJSONObject(i).getString("filename"));
        }
        assertEquals(uploadNames(), names);

        cells(photos).get(1).performLongClick();
        // 删除 opens a confirmation dialog, whose yes button does the delete.
        tapText(ShadowDialog.getLatestDialog(), "删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Both sides are checked: the cell leaves the list and the server's photo_list drops to
        // one entry.
        AppHost.waitFor("one photo left", () -> cells(photos).size() == 2
                && mine(host, "/user/info?infos=photo_list").getJSONArray("photo_list").size() == 1, 20000);

        // an upload the app had kept as unfinished goes up when the app starts again
        putPictures(main, 0x66ccff);
        // The name is derived from the path by the upload task's own rule, so it matches the name
        // the task uploads under.
        String name = UploadFileTask2.getFileName(pictures.get(0).getPath());
        UploadFile left = new UploadFile();
        left.setFile_path(pictures.get(0).getPath());
        left.setFile_name(name);
        // The row holds only a path and a name, and it is what the next start finds as unfinished.
        ChatRepository.getInstance().addUploadFiles(new ArrayList<>(Arrays.asList(left)));
        // Runs anything queued on the main looper before the app is launched again.
        shadowOf(Looper.getMainLooper()).idle();
        // A relaunch with the user still logged in lands on MainActivity.
        assertEquals(MainActivity.class, host.launch().getClass());
        // Done means the repository has no upload rows left and /file/sign reports 1 for the name.
        AppHost.waitFor("the unfinished upload done and reported", () -> ChatRepository.getInstance().getUploadFiles().isEmpty()
                && mine(host, "/file/sign?fileinfos=" + name).getJSONObject("data").getIntValue(name) == 1, 20000);
        assertServedAsPut(name);
    }
}
