/*
 * Receives the login-code broadcast and either starts the login with the delivered code or resets
 * the login page's isClick flag.
 */
package com.pelvonor.chat.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.modules.LoginActivity;

public class WeChatLoginReceiver extends BroadcastReceiver {

    //动作名称，用于接收外部的广播
    public static final String ACTION_NAME_LOGIN_CODE = "com.pelvonor.chat.action.logincode";
    /**
     * Cast to LoginActivity when the result is not a success, so the constructor must be given a
     * LoginActivity.
     */
    private Activity activity;
    private boolean isShowGender;

    /**
     * 传入登录页面和是否显示性别选择
     *
     * @param context 登录页面
     * @param isShowGender 是否显示性别选择
     */
    public WeChatLoginReceiver(Activity context, boolean isShowGender) {
        this.activity = context;
        this.isShowGender = isShowGender;
    }


    /**
     * Broadcasts without an errCode extra are ignored. errCode 0 together with a code extra logs
     * in through UserHelper; any other errCode, or a missing code, sets isClick to false on the
     * login page.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        // 获取Extras
        if (intent.hasExtra("errCode")) {
            int errCode = intent.getIntExtra("errCode", 0);
            if (errCode == 0 && intent.hasExtra("code")) {
                String code = intent.getStringExtra("code");
                UserHelper.getInstance().login(context, code, isShowGender);
            } else {
                ((LoginActivity) activity).isClick = false;
            }
        }
    }
}
