/*
 * Checks that a search key containing '&' reaches the backend whole. Two users share the prefix
 * "salt": one is named "salt&pepper", since the %26 in its update URL decodes to '&', and the
 * other "salty". If the key were cut at the '&', the search would run for "salt" and list both.
 */
package com.pelvonor.chat.modules.index;

import static com.pelvonor.chat.modules.index.ScreenViews.content;
import static com.pelvonor.chat.modules.index.ScreenViews.texts;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.search.SearchActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A search key holding '&' finds only the user so named. */
@RunWith(RobolectricTestRunner.class)
public class SearchKeyTest {

    @Test
    public void keyWithAmpersandFindsOnlyThatUser() throws Exception {
        AppHost host = AppHost.start();
        host.api(host.otherUser("13800003211"), "/user/update?nickname=salt%26pepper");
        host.api(host.otherUser("13800003212"), "/user/update?nickname=salty");
        MainActivity main = host.loginByPhone("13800003210");

        main.findViewById(R.id.rl_search).performClick();
        SearchActivity search = host.follow(SearchActivity.class);
        ((EditText) search.findViewById(R.id.et_content)).setText("salt&pepper");
        search.findViewById(R.id.btn_search).performClick();
        // Waits for any row, then compares the whole list, so an extra "salty" row fails the test.
        AppHost.waitFor("the users found", () -> !texts(content(search), R.id.textView_nickname).isEmpty(), 20000);
        assertEquals(Arrays.asList("salt&pepper"), texts(content(search), R.id.textView_nickname));
    }
}
