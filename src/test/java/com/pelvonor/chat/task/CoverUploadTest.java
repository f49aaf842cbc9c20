package com.pelvonor.chat.task;

import static com.pelvonor.chat.task.UploadsHost.*;
import static org.junit.Assert.assertArrayEquals;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A cover cropped from a picture on the Me page is uploaded, served as it was saved, and registered. */
@RunWith(RobolectricTestRunner.class)
public class CoverUploadTest {

    @Test
    public void aCoverPickedOnTheMePageIsUploadedAndRegistered() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13800001603");
        putPictures(main, 0x9933cc);
        main.findViewById(R.id.s_tab_me).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("main_tab_3");
        me.getView().findViewById(R.id.dampImg).performClick();
        tapText(ShadowDialog.getLatestDialog(), "从手机相册选择");
        pick(host, false, 1);

        File saved = new File(AppHelper.getLBImgCachePathDir(), "user/" + PreferenceManager.getInstance().getUserId());
        AppHost.waitFor("the cover saved, uploaded and reported", () -> saved.list() != null && saved.list().length == 1
                && mine(host, "/file/sign?fileinfos=" + name(saved)).getJSONObject("data").getIntValue(name(saved)) == 1, 20000);
        assertArrayEquals(Files.readAllBytes(new File(saved, saved.list()[0]).toPath()), served(name(saved)));
        // the screen's saving spinner goes once the cover is registered (/background/create answered)
        Dialog saving = ShadowDialog.getLatestDialog();
        AppHost.waitFor("the spinner gone", () -> !saving.isShowing(), 10000);
    }

    private static String name(File dir) {
        return "user/" + PreferenceManager.getInstance().getUserId() + "/" + dir.list()[0];
    }
}
