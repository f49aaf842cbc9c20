package com.pelvonor.chat.customview.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Toast;

import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A page the app shows calls createTip from its script: the app shows the toast. */
@RunWith(RobolectricTestRunner.class)
public class PageTipTest {

    @Test
    public void thePageScriptsTipIsShown() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13800000051");
        main.findViewById(R.id.s_tab_me).performClick();
        AppHost.waitFor("the Me tab", () -> main.findViewById(R.id.ll_invite_layout) != null, 10000);
        main.findViewById(R.id.ll_invite_layout).performClick();
        WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.v_webview_web);
        LKJSObject js = (LKJSObject) shadowOf(page).getJavascriptInterface("APPJs");

        // the page's script runs on a thread of its own, not the main one
        AtomicReference<Throwable> failed = new AtomicReference<>();
        Thread script = new Thread(() -> {
            try {
                js.createTip("邀请链接已复制", 1);
            } catch (Throwable e) {
                failed.set(e);
            }
        }, "JavaBridge");
        script.start();
        AppHost.waitFor("the tip", () -> !script.isAlive(), 10000);
        assertNull(failed.get());
        assertEquals("邀请链接已复制", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
