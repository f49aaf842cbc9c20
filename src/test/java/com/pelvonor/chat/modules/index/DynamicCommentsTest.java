package com.pelvonor.chat.modules.index;

import static com.pelvonor.chat.modules.index.ScreenViews.find;
import static com.pelvonor.chat.modules.index.ScreenViews.fragment;
import static com.pelvonor.chat.modules.index.ScreenViews.row;
import static com.pelvonor.chat.modules.index.ScreenViews.texts;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.dynamic.DynamicFragment;
import com.pelvonor.chat.modules.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The dynamics tab after a phone login: another user's dynamic in the "all" feed, two comments
 * sent on it from the feed still there when the feed is loaded again, and a comment on it once
 * deleted answered with the backend's message.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicCommentsTest {

    @Test
    public void aDynamicKeepsTheCommentsSentFromTheFeed() throws Exception {
        AppHost host = AppHost.start();
        JSONObject author = host.otherUser("13800003301");
        host.api(author, "/dynamic/create?content=sunny_day");
        MainActivity main = host.loginByPhone("13800003300");
        main.findViewById(R.id.s_tab_dynamic).performClick();
        DynamicFragment feed = fragment(main, DynamicFragment.class, f -> true);
        // the "all" feed as its tab asks for it, with the user's own uid
        feed.getView().findViewById(R.id.allNav).performClick();
        AppHost.waitFor("the author's dynamic", () -> find(feed.getView(), R.id.tv_content, "sunny_day") != null, 20000);

        for (String comment : new String[]{"first_word", "second_word"}) {
            row(find(feed.getView(), R.id.tv_content, "sunny_day")).findViewById(R.id.iv_msg).performClick();
            Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.et_input)).setText(comment);
            input.findViewById(R.id.btn_send).performClick();
            AppHost.waitFor("the comment sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
            ShadowToast.reset();
        }
        feed.getView().findViewById(R.id.allNav).performClick();
        AppHost.waitFor("the comments kept", () -> {
            View dynamic = find(feed.getView(), R.id.tv_content, "sunny_day"); // none while the feed reloads
            List<String> shown = dynamic == null ? new ArrayList<>() : texts(row(dynamic), 0);
            return shown.stream().anyMatch(t -> t.endsWith(": first_word")) && shown.stream().anyMatch(t -> t.endsWith(": second_word"));
        }, 20000);

        // a comment on a dynamic its author has deleted meanwhile
        long id = host.api(author, "/user/info?infos=dynamic_list&type=my").getJSONArray("dynamic_list").getJSONObject(0).getLongValue("id");
        host.api(author, "/dynamic/delete?id=" + id);
        row(find(feed.getView(), R.id.tv_content, "sunny_day")).findViewById(R.id.iv_msg).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input)).setText("third_word");
        input.findViewById(R.id.btn_send).performClick();
        AppHost.waitFor("the backend's message", () -> "评论失败".equals(ShadowToast.getTextOfLatestToast()), 20000);
    }
}
