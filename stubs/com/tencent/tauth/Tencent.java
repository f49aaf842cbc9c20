// Stand-in for the QQ sign-in and share SDK's com.tencent.tauth.Tencent, which is not served here.
// There is no QQ app or QQ server: login reports, on the main Looper, the account that a setting
// holds, as JSON {"openid", "access_token", "expires_in", "pay_token", "pf", "pfkey"} (strings) to
// onComplete, or onError when openid, access_token or a whole-number expires_in (seconds) is
// missing. The setting is read from the app's SharedPreferences file "stub_qq", or else from the
// system properties "stub.qq.<key>", under those keys (pay_token, pf and pfkey may be left out).
// The session (token, expiry, open id) is kept per app id until logout. Sharing records what it is
// given and reports onError: there is no QQ to share to. No activity is started, so the
// activity-result calls find no result of this SDK.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {

    private static final String PREFS_NAME = "stub_qq";
    private static final String PROPERTY_PREFIX = "stub.qq.";

    private static final int ERROR_NO_ACCOUNT = -1;
    private static final int ERROR_NO_QQ = -2;

    private static final Map<String, Tencent> INSTANCES = new HashMap<>();

    private final String appId;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String accessToken;
    private long expiresAtMillis;
    private String openId;
    private String loginScope;
    private Bundle lastShareParams;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * One instance per app id, so the session outlives the screen that signed in.
     */
    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = INSTANCES.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId, context);
            INSTANCES.put(appId, tencent);
        }
        return tencent;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
                && System.currentTimeMillis() < expiresAtMillis;
    }

    /**
     * @param expiresIn seconds from now, as a whole number
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds = parseSeconds(expiresIn);
        expiresAtMillis = seconds < 0 ? 0 : System.currentTimeMillis() + seconds * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void logout(Context context) {
        accessToken = null;
        expiresAtMillis = 0;
        openId = null;
    }

    /**
     * Reports the account of the setting to listener.onComplete, or onError when there is none.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        loginScope = scope;
        final JSONObject account = readAccount();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (account != null) {
                    listener.onComplete(account);
                } else {
                    listener.onError(new UiError(ERROR_NO_ACCOUNT, "no QQ account set",
                            "set openid, access_token and expires_in in " + PREFS_NAME));
                }
            }
        });
        return 0;
    }

    public boolean handleLoginData(Intent data, IUiListener listener) {
        return false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        lastShareParams = params == null ? null : new Bundle(params);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(new UiError(ERROR_NO_QQ, "QQ is not installed", null));
                }
            }
        });
    }

    private JSONObject readAccount() {
        String openid = setting("openid");
        String token = setting("access_token");
        String expiresIn = setting("expires_in");
        if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(token) || parseSeconds(expiresIn) < 0) {
            return null;
        }
        JSONObject account = new JSONObject();
        try {
            account.put("openid", openid);
            account.put("access_token", token);
            account.put("expires_in", expiresIn.trim());
            account.put("pay_token", valueOrEmpty(setting("pay_token")));
            account.put("pf", valueOrEmpty(setting("pf")));
            account.put("pfkey", valueOrEmpty(setting("pfkey")));
        } catch (JSONException e) {
            return null;
        }
        return account;
    }

    private String setting(String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, System.getProperty(PROPERTY_PREFIX + key));
    }

    private static String valueOrEmpty(String value) {
        return value == null ? "" : value;
    }

    /** A whole number of seconds, or -1. */
    private static long parseSeconds(String value) {
        if (value == null) {
            return -1;
        }
        try {
            long seconds = Long.parseLong(value.trim());
            return seconds < 0 ? -1 : seconds;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
