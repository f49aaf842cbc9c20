/*
 * Runs the Me tab's version check twice. The first time the installed version is the newest, which
 * shows a toast. Then a release 55 is published, the check shows an offer dialog, and accepting it
 * must download the apk. The downloaded file is compared byte for byte with what the file domain
 * serves for the release's filename.
 */
package com.pelvonor.chat.task;

import static com.pelvonor.chat.task.UploadsHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.stub.backend.TestReleases;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Me page's update check: the installed version is the newest; a newer release's apk is downloaded. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void theInstalledVersionIsNewestAndANewerOnesApkIsDownloaded() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13800001611");
        main.findViewById(R.id.s_tab_me).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("main_tab_3");

        me.getView().findViewById(R.id.ll_version_layout).performClick();
        // The toast text is the only sign the first check answered, so the test waits for it.
        AppHost.waitFor("the answer", () -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000);

        TestReleases.publish(host.backend, 55, "5.1.55.0801");
        me.getView().findViewById(R.id.ll_version_layout).performClick();
        // A dialog with a yes button marks the offer, so a leftover dialog without one does not
        // satisfy the wait.
        AppHost.waitFor("the new version offered", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.yes) != null, 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();

        // The release is read back from the server, so the apk name used below is the one the app
        // was given.
        JSONObject release = mine(host, "/user/info?infos=soft_version").getJSONObject("soft_version");
        assertEquals(55, release.getIntValue("number"));
        File apk = new File(AppHelper.getLBApkCachePathDir(), "5.1.55.0801.apk");
        byte[] served = served(release.getString("filename"));
        // Comparing lengths first lets the wait pass only once the file is complete, before the
        // full bytes are compared.
        AppHost.waitFor("the apk downloaded", () -> apk.length() == served.length, 20000);
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
    }
}
