/*
 * Holds app-wide settings: the service hosts, the file domain, cache directory names, app ids,
 * server error-code strings and size limits. Some ids and a directory name depend on
 * isPackNameChat(), which reads the package name from MyApplication.applicationContext. Those
 * final fields are computed once, when the class is initialised, so that context must be set
 * before Constants is first used.
 */
package com.pelvonor.chat.config;

import android.text.TextUtils;

import com.pelvonor.chat.MyApplication;

public class Constants {

    // 正式版
    public static final String _HOST_ONLINE_ = "https://api.chatapp.example";
    // 测试版
	public static final String _HOST_TEST_ = "https://2.api.chatapp.example";

	public static final String _URL_REPLACE_UID_ = "[[uid]]";
    // 文件服务器域名
    public static final String _FILE_DOMAIN_ = "https://asset.chatapp.example/";

    public static final String _CACHE_APK_DIRECTORY = "apk";
    public static final String _CACHE_DB_DIRECTORY = "db";
    public static final String _CACHE_WEB_DIRECTORY = "cache";
    public static final String _CACHE_IMG_DIRECTORY = "img";
    public static final String _CACHE_SAVE_IMG_DIRECTORY = "chat_img";

    public static final String _CACHE_VIDEO_DIRECTORY = "video";
    public static final String _CACHE_AUDIO_DIRECTORY = "audio";
    /**
     * Chosen once at class load: "chat" for the default package, otherwise "huakui".
     */
    public static final String _CACHE_FOOT_DIRECTORY = isPackNameChat() ? "chat" : "huakui";

    public static final int _ILIVE_ACCOUNT_TYPE_ = 9866;
    public static final String _ILIVE_APP_ID_ = "YOUR_ILIVE_APP_ID";

    public static final String _TENCENT_APP_ID_ = isPackNameChat() ? "YOUR_TENCENT_APP_ID" : "YOUR_TENCENT_APP_ID_ALT";
    public static final String _APP_ID_WECHAT_ = isPackNameChat() ? "YOUR_WECHAT_APP_ID" : "YOUR_WECHAT_APP_ID_ALT";

    /**
     * These two are not final, unlike the other ids, so code can reassign them at run time.
     */
    public static String _APP_ID_WECHAT_PAY_ = "YOUR_WECHAT_PAY_APP_ID";
    public static String _WECHAT_PAY_PARTNER_ID_ = "YOUR_WECHAT_PAY_PARTNER_ID";

    public static final String _ERR_CODE_NEED_PASSWORD_ = "need_password";
    public static final String _ERR_CODE_USER_BLOCK_ = "user_block"; // 账号封停
    public static final String _ERR_CODE_INVITE_ERROR = "inviter_error";
    public static final String _ERR_CODE_PASSWORD_ERROR_ = "password_error";
    public static final String _ERR_CODE_STOP_QUERY_FAKE_DATA_ = "stop";
    public static final String _ERR_CODE_UPDATE_ = "update";
    public static final String _ERR_CODE_NEED_CAPTCHA_ = "need_captcha";
    public static final String _ERR_CODE_UID_OR_TOKEN_ERR_ = "uid_or_token_err";
    public static final String _ERR_CODE_NO_COIN_ = "no_coin";

    // 头像最大尺寸
    public static final int _AVATAR_MAX_SIZE_ = 1024;

    public static final String _XQT_NOTIGY_URL_ = "/pay/xqt-notify";

    public static final String _NO_FOLLOW_LK_TOKEN_ = "no-follow-lk-token=1";

    /**
     * Returns true unless the package name ends with "huakui". An empty name also gives true;
     * "x.y.huakui" gives false.
     */
    public static boolean isPackNameChat() {
        String name = MyApplication.applicationContext.getPackageName();
        if (TextUtils.isEmpty(name) || !name.endsWith("huakui"))
            return true;
        else
            return false;
    }

}
