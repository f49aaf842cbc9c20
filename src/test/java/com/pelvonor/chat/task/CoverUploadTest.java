/*
 * Runs two picture flows for one logged-in user. A cover picked on the Me tab is saved under the
 * cache's user/<uid> folder, uploaded under that same relative name and registered as the
 * background, and the saving spinner then closes. The saved bytes and the served bytes must match.
 * Next, the avatar row of the profile editor picks a picture. The test waits for the avatar name
 * to change, then compares the cached file of that name with what the backend serves.
 */
package com.pelvonor.chat.task;

import static com.pelvonor.chat.task.UploadsHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.EditInformationActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A cover cropped from a picture on the Me page, then an avatar in 编辑资料, are uploaded, served as saved, and set. */
@RunWith(RobolectricTestRunner.class)
public class CoverUploadTest {

    @Test
    public void aCoverAndAnAvatarPickedAreUploadedAndSet() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13800001603");
        putPictures(main, 0x9933cc);
        main.findViewById(R.id.s_tab_me).performClick();
        // Runs the tab switch now, so the Me fragment can be found by its tag.
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("main_tab_3");
        // The cover image opens a dialog of picture sources, and the album option then leads to
        // the picker.
        me.getView().findViewById(R.id.dampImg).performClick();
        tapText(ShadowDialog.getLatestDialog(), "从手机相册选择");
        pick(host, false, 1);

        // The cover is saved in a folder named after the user id; for user 42 that is user/42
        // under the cache directory.
        File saved = new File(AppHelper.getLBImgCachePathDir(), "user/" + PreferenceManager.getInstance().getUserId());
        // list() is null until the folder exists, hence the null check; once the folder holds one
        // file, /file/sign must report 1 for that file's relative name.
        AppHost.waitFor("the cover saved, uploaded and reported", () -> saved.list() != null && saved.list().length == 1
                && mine(host, "/file/sign?fileinfos=" + name(saved)).getJSONObject("data").getIntValue(name(saved)) == 1, 20000);
        // name() takes the first listed file, which is the only one after the wait above.
        assertArrayEquals(Files.readAllBytes(new File(saved, saved.list()[0]).toPath()), served(name(saved)));
        // the screen's saving spinner goes once the cover is registered (/background/create answered)
        Dialog saving = ShadowDialog.getLatestDialog();
        AppHost.waitFor("the spinner gone", () -> !saving.isShowing(), 10000);
        // The background field holds the same relative name the upload used.
        assertEquals(name(saved), mine(host, "/user/info?infos=background").getString("background"));

        // then an avatar, picked in 编辑资料's avatar row
        me.getView().findViewById(R.id.tv_edit).performClick();
        EditInformationActivity edit = host.follow(EditInformationActivity.class);
        // Window focus is delivered by calling the activity's callback directly.
        edit.onWindowFocusChanged(true);
        RecyclerView rows = (RecyclerView) edit.findViewById(R.id.edit_information_list);
        String nickname = mine(host, "/user/info?infos=nickname").getString("nickname");
        // Row 5 showing the nickname is taken as the profile having loaded; a view holder is null
        // while its row is not bound, hence the null check.
        AppHost.waitFor("the profile", () -> rows.findViewHolderForAdapterPosition(5) != null && nickname.contentEquals(((TextView) rows
                .findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.edit_information_item_edit)).getText()), 10000);
        // The old avatar is kept so the wait below can tell when a new one is set.
        String before = mine(host, "/user/info?infos=avatar").getString("avatar");
        // Row 2 is the avatar row.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        pick(host, false, 1);
        AppHost.waitFor("the avatar uploaded and set", () -> !before.equals(mine(host, "/user/info?infos=avatar").getString("avatar")), 20000);
        String avatar = mine(host, "/user/info?infos=avatar").getString("avatar");
        // The avatar value is a name relative to the image cache directory, where the app kept its
        // copy.
        assertArrayEquals(Files.readAllBytes(new File(AppHelper.getLBImgCachePathDir(), avatar).toPath()), served(avatar));
    }

    /**
     * Builds the relative name the cover was uploaded under; for user 42 with one saved file a.jpg
     * it gives user/42/a.jpg. It reads the first listed file, so it expects the folder to hold
     * exactly one.
     */
    private static String name(File dir) {
        return "user/" + PreferenceManager.getInstance().getUserId() + "/" + dir.list()[0];
    }
}
