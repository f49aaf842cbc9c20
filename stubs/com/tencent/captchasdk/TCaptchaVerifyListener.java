// Stand-in for the captcha SDK's com.tencent.captchasdk.TCaptchaVerifyListener, which is not served
// here: TCaptchaDialog of stubs/ reports the person's choice through it.
package com.tencent.captchasdk;

import org.json.JSONObject;

public interface TCaptchaVerifyListener {

    /**
     * @param jsonObject "ret" 0 with "appid", "ticket" and "randstr" when passed; another "ret"
     *                   when cancelled
     */
    void onVerifyCallback(JSONObject jsonObject);
}
