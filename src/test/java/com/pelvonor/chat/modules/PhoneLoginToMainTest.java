package com.pelvonor.chat.modules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginToMainTest {

    @Test
    public void phoneLoginWithTheCodeTheBackendSentReachesMain() throws Exception {
        AppHost host = AppHost.start();
        Activity login = host.launch();
        login.findViewById(R.id.btn_phone).performClick();
        Activity phoneLogin = host.follow(PhoneLoginActivity.class);

        String phone = "13800000001";
        ((EditText) phoneLogin.findViewById(R.id.et_phoneNum)).setText(phone);
        phoneLogin.findViewById(R.id.tv_get_code).performClick();
        AppHost.waitFor("the SMS code", () -> host.backend.sentCode(phone) != null, 10000);
        ((EditText) phoneLogin.findViewById(R.id.et_code)).setText(host.backend.sentCode(phone));
        phoneLogin.findViewById(R.id.tv_phoneLogin_sure).performClick();

        MainActivity main = host.follow(MainActivity.class);
        assertFalse(main.isFinishing());
        assertTrue(PreferenceManager.getInstance().getUserId() > 0);
    }
}
