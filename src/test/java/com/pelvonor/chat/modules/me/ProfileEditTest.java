package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    private AppHost host;

    @Test
    public void phoneContactBindAndRealNameCheckTheirSmsCodes() throws Exception {
        host = AppHost.start();
        MainActivity main = host.loginByPhone("13800004100");
        main.findViewById(R.id.s_tab_me).performClick();
        AppHost.waitFor("the Me tab", () -> main.findViewById(R.id.tv_edit) != null, 30000);

        // the phone contact: a wrong code is refused with the stand-in's message, the code sent is taken
        // (opened with the extras the editor's phone row passes, as a man's editor list can't bind before BaseActivity.user is filled)
        EditInformationPhoneActivity phoneEdit = open(EditInformationPhoneActivity.class, "editphone", "", "giftphone", "");
        String contact = "13900004100";
        ((EditText) phoneEdit.findViewById(R.id.write_phone_edit)).setText(contact);
        phoneEdit.findViewById(R.id.tv_get_code).performClick();
        AppHost.waitFor("the code", () -> host.backend.sentCode(contact) != null, 30000);
        String code = host.backend.sentCode(contact);
        ((EditText) phoneEdit.findViewById(R.id.write_phone_code_edit)).setText(code.equals("0000") ? "0001" : "0000");
        phoneEdit.findViewById(R.id.topBarRightBtn).performClick();
        AppHost.waitFor("the refusal", () -> AppHost.inDialogs("验证码错误") != null, 30000);
        ((EditText) phoneEdit.findViewById(R.id.write_phone_code_edit)).setText(code);
        phoneEdit.findViewById(R.id.topBarRightBtn).performClick();
        AppHost.waitFor("the contact saved", phoneEdit::isFinishing, 30000);
        assertEquals(contact, host.api(host.appUser(), "/user/info?infos=detail_phone").getString("detail_phone"));

        // the jobs and the tags the editor offers
        Activity jobs = open(EditInformationJobActivity.class, "job", "");
        AppHost.waitFor("the jobs", () -> AppHost.withText(jobs.getWindow().getDecorView(), "教师") != null, 30000);
        // the editor saves tags as names joined by ',' and the other fields under its own keys
        host.api(host.appUser(), "/user/set?key=tag&value=" + URLEncoder.encode("开朗,自己的", "UTF-8"));
        host.api(host.appUser(), "/user/set?key=height&value=170");
        EditInformationLabelActivity tags = open(EditInformationLabelActivity.class);
        AppHost.waitFor("the tags", () -> AppHost.withText(tags.getWindow().getDecorView(), "爱好") != null
                && tags.getSelectedTagView().getAdapter().getCount() == 2, 30000);
        assertEquals("170", host.api(host.appUser(), "/user/info?infos=detail_height").getString("detail_height"));

        // binding a phone, signed with the bind salt
        main.findViewById(R.id.ll_band_phone_layout).performClick();
        PhoneBandActivity band = host.follow(PhoneBandActivity.class);
        String bound = "13900004101";
        ((EditText) band.findViewById(R.id.phone)).setText(bound);
        band.findViewById(R.id.topBarRightBtn).performClick();
        AppHost.waitFor("the bind code", () -> host.backend.sentCode(bound) != null, 30000);
        ((EditText) band.findViewById(R.id.sms_code)).setText(host.backend.sentCode(bound));
        band.findViewById(R.id.step2_top_bar).findViewById(R.id.topBarRightBtn).performClick();
        AppHost.waitFor("the phone bound", () -> "绑定手机成功".equals(ShadowToast.getTextOfLatestToast()), 30000);

        // real-name auth, signed with the auth salt: its code checked, then the state the Me tab reads
        main.findViewById(R.id.ll_auth_layout).performClick();
        AuthNameActivity auth = host.follow(AuthNameActivity.class);
        String authPhone = "13900004102";
        ((EditText) auth.findViewById(R.id.s_auth_name)).setText("张三");
        ((EditText) auth.findViewById(R.id.s_auth_id_card)).setText("110101199001011234");
        ((EditText) auth.findViewById(R.id.s_auth_phone)).setText(authPhone);
        auth.findViewById(R.id.s_auth_get_code).performClick();
        AppHost.waitFor("the auth code", () -> host.backend.sentCode(authPhone) != null, 30000);
        String authCode = host.backend.sentCode(authPhone);
        ((EditText) auth.findViewById(R.id.s_auth_code)).setText(authCode.equals("0000") ? "0001" : "0000");
        auth.findViewById(R.id.s_auth_submit).performClick();
        AppHost.waitFor("the wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 30000);
        ((EditText) auth.findViewById(R.id.s_auth_code)).setText(authCode);
        auth.findViewById(R.id.s_auth_submit).performClick();
        AppHost.waitFor("the auth kept", () -> "您已通过实名认证".equals(((TextView) auth.findViewById(R.id.s_auth_state)).getText().toString()), 30000);
        assertEquals(1, host.api(host.appUser(), "/user/info?infos=is_auth").getIntValue("is_auth"));

        // the picture and second-form auth another user sends are kept into the auth state
        JSONObject other = host.otherUser("13800004103");
        assertEquals("ok", host.api(other, "/auth/upload-pic?filename=auth/card.png").getString("status"));
        assertEquals(0, host.api(other, "/user/info?infos=is_auth").getIntValue("is_auth"));
        assertEquals("ok", host.api(other, "/auth/create2?name=" + URLEncoder.encode("李四", "UTF-8") + "&id_card=110101199001011235").getString("status"));
        JSONObject state = host.api(other, "/user/info?infos=is_auth|auth");
        assertEquals(1, state.getIntValue("is_auth"));
        assertTrue(state.getJSONObject("auth").getLongValue("time") > 0);
    }

    /** A screen of the profile editor, started with the extras its row passes. */
    private <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(host.app, screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // the screens load when their window gets the focus, as it does once they show
        T shown = Robolectric.buildActivity(screen, intent).setup().get();
        shown.onWindowFocusChanged(true);
        return shown;
    }
}
