/*
 * Posts a new dynamic with two picked pictures and reads it back through the user-info API as the
 * app's own user. The test checks there is one dynamic whose photo names equal the names the app
 * gives its uploads, and whose served bytes match the files written to the device.
 */
package com.pelvonor.chat.task;

import static com.pelvonor.chat.task.UploadsHost.*;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.dynamic.DynamicAddActivity;
import com.pelvonor.chat.modules.main.MainActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A dynamic posted with two pictures picked in the image picker holds both, each served as it was put. */
@RunWith(RobolectricTestRunner.class)
public class DynamicPicturesUploadTest {

    @Test
    public void aDynamicPostedWithTwoPicturesHasBoth() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13800001602");
        // The two colours give two distinct PNG files, so their upload names and bytes differ.
        putPictures(main, 0x3366ff, 0xffcc33);

        DynamicAddActivity add = addDynamicWithTwoPictures(host, main);
        add.findViewById(R.id.topBarRightBtn).performClick();

        // The add screen finishes only after posting, so waiting on isFinishing stands in for
        // waiting on the upload.
        AppHost.waitFor("the dynamic posted", add::isFinishing, 20000);
        JSONArray dynamics = mine(host, "/user/info?infos=dynamic_list&uid=" + PreferenceManager.getInstance().getUserId())
                .getJSONArray("dynamic_list");
        assertEquals(1, dynamics.size());
        JSONArray pictures = dynamics.getJSONObject(0).getJSONArray("photo_list");
        Set<String> names = new HashSet<>();
        // Each name is both collected and checked against the served bytes, so a wrong picture
        // fails here and a missing one fails the set check.
        for (int i = 0; i < pictures.size(); i++) {
            names.add(pictures.getJSONObject(i).getString("filename"));
            assertServedAsPut(pictures.getJSONObject(i).getString("filename"));
        }
        // Set equality also catches the same picture uploaded twice in place of both.
        assertEquals(uploadNames(), names);
    }
}
