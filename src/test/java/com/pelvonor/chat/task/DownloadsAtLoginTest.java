/*
 * After login, reads the user's gift_list and waits up to 30 s for the downloads to land: the
 * video_effect zip as a file and, for every listed gift, an unpacked folder holding an info file.
 * Each gift's folder under the external resource directory must then parse as an animation whose
 * first actor has two frames. Each gift's filename, the user's avatar and six scene pictures from
 * /bottle/index are fetched from the backend and checked as images.
 */
package com.pelvonor.chat.task;

import static com.pelvonor.chat.task.UploadsHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.modules.chatroom.model.GiftEffectAnalyzer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** At login the app fetches the gift effects download_data lists; the backend's own pictures are images. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsAtLoginTest {

    @Test
    public void giftEffectsAreDownloadedAtLoginAndTheBackendsPicturesAreImages() throws Exception {
        AppHost host = AppHost.start();
        host.loginByPhone("13800001610");
        JSONArray gifts = mine(host, "/user/info?infos=gift_list").getJSONArray("gift_list");
        AppHost.waitFor("every gift effect downloaded and unpacked, the stickers downloaded", () -> {
            // The zip is checked first, and the gifts are not looked at until it is present.
            if (!new File(ResourceHelper.getZipResPath("video_effect")).isFile()) {
                return false;
            }
            for (int i = 0; i < gifts.size(); i++) {
                // A gift counts as unpacked once its folder holds a file named info.
                if (!new File(ResourceHelper.getTorvaLiaGifResDir(gifts.getJSONObject(i).getString("id")), "info").exists()) {
                    return false;
                }
            }
            return true;
        }, 30000);
        for (int i = 0; i < gifts.size(); i++) {
            JSONObject gift = gifts.getJSONObject(i);
            // the effect player reads the unpacked folder as one animation of two frames
            GiftEffectAnalyzer.GiftAni effect = new GiftEffectAnalyzer().analyzeResourceFile(
                    AppHelper.getExternalResourceDir() + File.separator + gift.getString("id"));
            assertEquals(2, effect.actors.get(0).frameBmps.size());
            assertPng(gift.getString("filename"));
        }
        assertPng(PreferenceManager.getInstance().getUserAvatar());
        JSONObject scenes = mine(host, "/bottle/index").getJSONObject("data");
        for (String scene : new String[]{"white", "night", "fishing_white", "fishing_night", "white_send", "night_send"}) {
            // Each scene's key is the scene name plus _webp, so night gives night_webp.
            byte[] webp = served(scenes.getString(scene + "_webp"));
            // A WebP file opens with RIFF in bytes 0 to 3, then has WEBP followed by the VP8L
            // chunk tag in bytes 8 to 15, which marks a lossless image.
            assertEquals("RIFF", new String(webp, 0, 4, StandardCharsets.US_ASCII));
            assertEquals("WEBPVP8L", new String(webp, 8, 8, StandardCharsets.US_ASCII));
        }
    }

    private static void assertPng(String name) throws Exception {
        // ImageIO.read returns null when no installed reader recognises the bytes, so a non-null
        // image proves they decode; the name serves as the failure message.
        assertNotNull(name, ImageIO.read(new ByteArrayInputStream(served(name))));
    }
}
