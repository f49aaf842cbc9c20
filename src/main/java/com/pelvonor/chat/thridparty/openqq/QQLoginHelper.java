/*
 * Wraps a Tencent QQ SDK instance tied to one Activity, for QQ login and for sharing to QQ or
 * Qzone. Login results pass from the SDK into loginListener, which stores the token and open id on
 * the same Tencent instance and then calls QQLoginCallBack. The hosting Activity must forward its
 * results to onActivityResult after a login, or to onActivityResultShare after a share. Share
 * success reaches the caller only through QQShareListener, chosen by request code.
 */
package com.pelvonor.chat.thridparty.openqq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvonor.chat.config.Constants;
import com.pelvonor.common.log.Log;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录工具类
 * QQ
 */

public class QQLoginHelper {
    private Tencent mTencent;
    private Activity mActivity;
    private QQLoginCallBack qqLoginCallBack;
    private QQShareListener qqShareListener;
    /**
     * expires_in, access_token and openid are read with getString. A response missing any of them
     * throws JSONException, which is caught, and loginSuccess is not called.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(Object values) {
            try {
                JSONObject jsonResponse = (JSONObject) values;
                String expires_in = jsonResponse.getString("expires_in");
                long expires_time = System.currentTimeMillis() + Long.parseLong(expires_in) * 1000;
                String access_token = jsonResponse.getString("access_token");
                String open_id = jsonResponse.getString("openid");
                String pay_token = jsonResponse.optString("pay_token");
                String pf = jsonResponse.optString("pf");
                String pf_key = jsonResponse.optString("pfkey");

                // Only updates the session when all three values are non-empty. As long as parsing
                // succeeded, loginSuccess below is called either way.
                if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in)
                        && !TextUtils.isEmpty(open_id)) {
                    mTencent.setAccessToken(access_token, expires_in);
                    mTencent.setOpenId(open_id);
                }

                if (qqLoginCallBack != null) {
                    qqLoginCallBack.loginSuccess();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public QQLoginHelper(Activity activity) {
        mActivity = activity;
        mTencent = Tencent.createInstance(Constants._TENCENT_APP_ID_, activity);
    }

    public void doQQLogin(QQLoginCallBack qqLoginCallBack1) {
        // A valid session is logged out first, so a new login flow starts instead of the current
        // session being reused.
        if (mTencent.isSessionValid()) {
            mTencent.logout(mActivity);
        }
        if (!mTencent.isSessionValid()) {
            mTencent.login(mActivity, "all", loginListener);
        }
        // loginListener reads this field only when a result comes back through the Activity, which
        // happens after this method returns.
        qqLoginCallBack = qqLoginCallBack1;
    }

    public void setQqShareListener(QQShareListener qqShareListener1) {
        qqShareListener = qqShareListener1;
    }

    /**
     * QQ登出
     */
    public void logout() {
        mTencent.logout(mActivity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Recreates the SDK instance from the stored Activity if it has become null.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(Constants._TENCENT_APP_ID_, mActivity);
        }

        // 登录授权回调页面处理
        if (requestCode == 10100) {
            // For this request code, the data goes to handleLoginData only with this result code.
            // The general SDK handler below runs for the request code regardless.
            if (resultCode == 11101) {
                mTencent.handleLoginData(data, loginListener);
            }
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
        // Every result, whatever its codes, is also passed to the SDK's static handler with the
        // login listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }

    /**
     * Shared by all shares; its doComplete is empty, so share success is reported only from
     * onActivityResultShare.
     */
    private BaseUiListener shareListener = new BaseUiListener();

    public void doShare(Bundle qzoneParams) {


        mTencent.shareToQQ(mActivity, qzoneParams, shareListener);
    }

    public void onActivityResultShare(int requestCode, int resultCode, Intent data) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(Constants._TENCENT_APP_ID_, mActivity);
        }
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                mTencent.handleLoginData(data, loginListener);
            }
            mTencent.onActivityResult(requestCode, resultCode, data);
        }

        // Success is decided from the Activity result alone. RESULT_OK with one request code
        // reports qq, with the other it reports qzone, and other codes report nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10103) {
                if (qqShareListener != null) {
                    qqShareListener.shareQQSuccess("qq");
                }

            } else if (requestCode == 10104) {
                if (qqShareListener != null) {
                    qqShareListener.shareQQSuccess("qzone");
                }
            }

        }

        Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
    }


    /**
     * Forwards completion to doComplete, which subclasses override, and only logs errors and
     * cancellations.
     */
    public class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            doComplete(response);
        }

        protected void doComplete(Object values) {
        }

        @Override
        public void onError(UiError e) {
            Log.e("onError:", "code:" + e.errorCode + ", msg:" + e.errorMessage
                            + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            Log.e("onCancel", "");
        }
    }

    public interface QQLoginCallBack {
        /**
         * qqLogin success
         */
        void loginSuccess();
    }

    public interface QQShareListener {
        /**
         * share success callback
         * @param string qq or qzone
         */
        void shareQQSuccess(String string);
    }


}
