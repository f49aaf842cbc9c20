package com.pelvonor.chat.task;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.stub.backend.TestReleases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A release the installed version must update to: when its apk fails to download, the update is asked for again. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {

    @Test
    public void aFailedDownloadOfAForcedUpdateShowsTheForcedUpdateAgain() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13800001612");
        main.findViewById(R.id.s_tab_me).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("main_tab_3");

        // the newer release is required of the installed one, and its apk is not in the file store
        TestReleases.publishRequiredWithoutApk(host.backend, 55, "5.1.55.0801");

        me.getView().findViewById(R.id.ll_version_layout).performClick();
        AppHost.waitFor("the forced update offered", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.yes) != null, 10000);
        Dialog forced = ShadowDialog.getLatestDialog();
        forced.findViewById(R.id.yes).performClick();

        AppHost.waitFor("the download to fail", () -> "更新失败".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertTrue(forced.isShowing());
    }
}
