package com.pelvonor.chat.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** WeChat sign-in: a denial, then a retry whose code logs in once; a tap without WeChat starts nothing. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    /** WeChat's signing certificate, which the served SDK checks before it talks to the app. */
    private static final String WECHAT_CERT =
        "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836"
            + "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c"
            + "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603"
            + "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365"
            + "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433"
            + "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713"
            + "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043"
            + "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263"
            + "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a"
            + "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6"
            + "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302"
            + "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458"
            + "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9"
            + "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914"
            + "99";

    @Test
    public void aRetryAfterADenialLogsInOnce() throws Exception {
        AppHost host = AppHost.start();
        installWeChat(host);
        Activity login = host.launch();

        signIn(login);
        deliver(login, BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        signIn(login);
        deliver(login, BaseResp.ErrCode.ERR_OK, "wx-code-1");
        host.follow(MainActivity.class);

        // one login: the code, good for one sign-in, is not sent again (which the stand-in refuses)
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertFalse(ShadowToast.showedToast("微信授权已失效，请重试"));
        JSONObject me = host.appUser();
        assertEquals("ok", host.api(me, "/user/info?infos=uid").getString("status"));
    }

    @Test
    public void aTapWithoutWeChatLeavesNoSpinnerOnResume() throws Exception {
        AppHost.start();
        // straight to the login screen, whatever the other case left logged in; its background
        // animation runs only as the paused Choreographer's clock goes on (see AppHost.launch)
        ShadowChoreographer.setPaused(true);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        tapWeChat(login);
        assertTrue(ShadowToast.showedToast("请先安装微信"));
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(login);
        instrumentation.callActivityOnResume(login);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppHost.inDialogs("正在登录"));
    }

    /** WeChat on this device: its package, signed as the SDK expects, naming the open SDK version it serves. */
    private static void installWeChat(AppHost host) {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        shadowOf(host.app.getPackageManager()).installPackage(weChat);
    }

    /** Taps WeChat sign-in and sees the SDK open WeChat with the sign-in request. */
    private static void signIn(Activity login) {
        tapWeChat(login);
        assertEquals("com.tencent.mm", shadowOf(login.getApplication()).getNextStartedActivity().getComponent().getPackageName());
    }

    /** Taps WeChat sign-in (a man, when the screen asks) and passes the captcha when one is asked. */
    private static void tapWeChat(Activity login) {
        login.findViewById(R.id.btn_wx).performClick();
        if (login.findViewById(R.id.set_gender_layout).getVisibility() == View.VISIBLE) {
            login.findViewById(R.id.gender_man_btn).performClick();
        }
        ArrayList<View> pass = new ArrayList<>();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof TCaptchaDialog && shown.isShowing()) {
                shown.getWindow().getDecorView().findViewsWithText(pass, "通过验证", View.FIND_VIEWS_WITH_TEXT);
            }
        }
        for (View button : pass) {
            button.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** WeChat's answer, handed on as the app's WXEntryActivity hands it on. */
    private static void deliver(Activity login, int errCode, String code) {
        Intent intent = new Intent("com.pelvonor.chat.action.logincode");
        intent.putExtra("errCode", errCode);
        if (code != null) {
            intent.putExtra("code", code);
        }
        intent.setPackage(login.getPackageName());
        login.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
