/*
 * Checks that with no HTTP DNS host configured, initialising HttpDns resolves no addresses.
 * ApiUtils then keeps using the domain stored in PreferenceManager.
 */
package com.pelvonor.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.utils.ApiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpDnsTest {

    @Test
    public void withNoHostSetApiUtilsStaysOnThePreferenceDomain() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.init(app);
        PreferenceManager.getInstance().setDomain("http://127.0.0.1:8080/");
        // DOMAIN is static, so it is set to null explicitly; the result then does not rest on what
        // other code left in it.
        HttpDns.DOMAIN = null;

        HttpDns.getInstance().init(app);

        assertTrue(HttpDns.mApiAddrMap.isEmpty());
        // The host stays exactly the stored domain, trailing slash included.
        assertEquals("http://127.0.0.1:8080/", ApiUtils.getOnlineApiHost());
    }
}
