/*
 * Logs a user into the app run by AppHost and opens a chat with another user. It then opens the
 * background picker from the top-bar dialog and follows the album path: the background is set on
 * the server, and the picker closes without a result. The test passes once the image loader starts
 * loading the new file into the chat's background view, within 10 seconds.
 */
package com.tencent.qcloud.timchat.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The chat's background picker, left by its album path (which sets no result): the chat shows the new background. */
@RunWith(RobolectricTestRunner.class)
public class ChatBackgroundReturnTest {

    @Test
    public void theChatShowsTheBackgroundChosenFromTheAlbum() throws Exception {
        AppHost host = AppHost.start();
        JSONObject other = host.otherUser("13800000061");
        MainActivity main = host.loginByPhone("13800000062");
        ChatActivity.navToChat(main, other.getString("uid"), other.getString("nickname"), "");
        ChatActivity chat = host.follow(ChatActivity.class);

        // The top-bar button opens a dialog. ShadowDialog keeps dialogs that have since closed, so
        // only those still showing are searched for the item with that text.
        chat.findViewById(R.id.topBarRightBtn).performClick();
        ArrayList<View> item = new ArrayList<>();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing()) {
                shown.getWindow().getDecorView().findViewsWithText(item, "聊天背景", View.FIND_VIEWS_WITH_TEXT);
            }
        }
        // item.get(0) throws if no showing dialog holds that text, and the test fails at this
        // point.
        item.get(0).performClick();
        Activity picker = host.follow(ChatBackgroundActivity.class);

        // the album path: the picked photo, uploaded, becomes the user's chat background; the picker closes
        JSONObject me = host.appUser();
        // The API call takes the place of picking and uploading a photo. It stores album-bg.jpg as
        // the user's chat_background, and its status must be "ok".
        assertEquals("ok", host.api(me, "/user/set?key=chat_background&value=album-bg.jpg").getString("status"));
        picker.finish();
        // Hands the picker's result code and result intent, none of which were set, to the chat,
        // as the platform would after finish(). It is this return that should make the chat load
        // the background again.
        shadowOf(chat).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // ImageViewAware wraps the background view so that ImageLoader can report the URI it is
        // loading into it. That URI stays null until a load starts.
        ImageViewAware background = new ImageViewAware(chat.findViewById(R.id.s_chat_background));
        AppHost.waitFor("the new background", () -> {
            String loading = ImageLoader.getInstance().getLoadingUriForView(background);
            return loading != null && loading.contains("album-bg.jpg");
        }, 10000);
    }
}
