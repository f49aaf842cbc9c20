/*
 * Starts the host and logs in by phone through AppHost.loginByPhone. It then checks that the
 * returned MainActivity is not finishing and that a positive user id was stored.
 */
package com.pelvonor.chat.modules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginToMainTest {

    @Test
    public void phoneLoginWithTheCodeTheBackendSentReachesMain() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13800000001");
        assertFalse(main.isFinishing());
        // An id above zero shows that the login answer was saved to preferences.
        assertTrue(PreferenceManager.getInstance().getUserId() > 0);
    }
}
