package com.pelvonor.chat.customview.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.Toast;

import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A page the app shows calls the bridge from its script: a tip shows the toast, a share the share window, a link the page window. */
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

    /** The page's script asks to share, from its own thread: the app's share window shows. */
    @Test
    public void thePageScriptsShareShowsTheShareWindow() throws Exception {
        LKJSObject js = new LKJSObject(Robolectric.buildActivity(Activity.class).setup().get());
        String share = "{\"action\":\"user/share\",\"title\":\"\",\"params\":{\"link\":\"https://a.example/s\","
                + "\"title\":\"t\",\"intro\":\"i\",\"image\":\"https://a.example/i.png\"}}";
        Thread script = new Thread(() -> js.createAction(share), "JavaBridge");
        script.start();
        AppHost.waitFor("the share window", () -> !script.isAlive() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_wechat) != null, 10000);
    }

    /** The page's script asks to open a link, from its own thread: the app's page window shows it. */
    @Test
    public void thePageScriptsLinkOpensThePageWindow() throws Exception {
        LKJSObject js = new LKJSObject(Robolectric.buildActivity(Activity.class).setup().get());
        Thread script = new Thread(() -> js.createAction("{\"action\":\"url\",\"title\":\"t\",\"params\":{\"link\":\"https://a.example/p\"}}"), "JavaBridge");
        script.start();
        AppHost.waitFor("the page window", () -> !script.isAlive() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.v_webview_web) != null, 10000);
    }
}
