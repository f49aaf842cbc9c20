/*
 * Keeps app-wide values in one private SharedPreferences file, through a single instance with
 * typed getters and setters for user identity, login tokens, setting toggles, cached server config
 * and counters. init(Context) must run before getInstance(), which throws otherwise. The
 * constructor stores the preferences and one Editor in static fields that nearly all methods
 * share. Each write is committed in the same call, and each getter passes its own default for an
 * absent key. Some keys are built at call time from a prefix plus a uid, session id or application
 * name, so one method pair can hold many entries.
 */
package com.pelvonor.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvonor.chat.model.DisplayConfig;
import com.pelvonor.chat.model.LiveListConfigBean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PreferenceManager {
    /**
     * Name of the file opened in private mode; changing it points every getter at an empty file,
     * so each returns its default.
     */
    public static final String PREFERENCE_NAME = "saveInfo";
    /**
     * The string values below, not the constant names, are the keys actually saved. Editing one,
     * including its odd spellings, drops access to whatever was stored under the old text.
     */
    private static final String SHARED_KEY_USER_NICKNAME = "SHARED_KEY_USER_NICKNAME";
    private static final String SHARED_KEY_USER_AVATAR = "SHARED_KEY_USER_AVATAR";
    private static final String SHARED_KEY_USER_NOW_NICKNAME = "SHARED_KEY_USER_NOW_NICKNAME";
    private static final String SHARED_KEY_USER_NOW_AVATAR = "SHARED_KEY_USER_NOW_AVATAR";
    private static final String SHARED_KEY_USER_TA_AVATAR = "SHATED_KEY_USER_TA_AVATAR";
    private static final String SHARED_KEY_USER_TOKEN = "SHARED_KEY_USER_TOKEN";
    private static final String SHARED_KEY_USER_ID_ = "SHARED_KEY_USER_ID_";
    private static final String SHARED_KEY_USER_STATE_ = "SHARED_KEY_USER_STATE_";
    private static final String SHARED_KEY_USER_GENDER = "SHARED_KEY_USER_GENDER";
    private static final String SHARED_KEY_USER_NODEHOST = "SHARED_KEY_USER_DEFAULT_NODEHOST";
    private static final String SHARED_KEY_USER_SALARY_VIEWED_ = "SHARED_KEY_USER_SALARY_VIEWED_";
    private static final String SHARED_KEY_USER_AUTH_TIME = "SHARED_KEY_USER_AUTH_TIME";
    private static final String _LOGINUSER_EXPIRES_IN = "_LOGINUSER_EXPIRES_IN";
    private static final String _LOGINUSER_QQTOKEN = "_LOGINUSER_QQTOKEN";
    private static final String _LOGINUSER_OPENID = "_LOGINUSER_OPENID";
    private static final String _LOGINUSER_PAYTOKEN = "_LOGINUSER_PAYTOKEN";
    private static final String _LOGINUSER_PAY_PF = "_LOGINUSER_PAY_PF";
    private static final String _LOGINUSER_PAY_PFKEY = "_LOGINUSER_PAY_PFKEY";
    private static final String _SETTING_VIDEO_ONLINE = "_SETTING_VIDEO_ONLINE";
    private static final String _SETTING_VOICE_ONLINE = "_SETTING_VOICE_ONLINE";
    private static final String _SETTING_SHOW_LOCATION_ = "_setting_show_location_";
    private static final String _SETTING_SHOW_GIFT_LOG = "_SETTING_SHOW_GIFT_LOG";
    private static final String _SETTING_SHOW_SEND_GIFT_LOG = "_SETTING_SHOW_SEND_GIFT_LOG";
    private static final String _SETTING_SHOW_INCOME_ = "_SETTING_SHOW_INCOME_";
    private static final String _SETTING_VOICE_NOTICE = "_SETTING_VOIDE_NOTICE";
    private static final String _SETTING_VIBRATION_NOTICE = "_SETTING_VIBRATION_NOTICE";
    private static final String _ANONYMOUS_SEND_ = "_ANONYMOUS_SEND_";
    private static final String _PHOTO_PROMPT_PAY_ = "_PHOTO_PROMPT_PAY_";
    private static final String _VIDEO_PROMPT_PAY_ = "_VIDEO_PROMPT_PAY_";
    private static final String _FAKE_AVCHAT_REQUIRE_ = "_fake_avchat_require_";
    private static final String _TLS_SIGN_ = "_TLS_SIGN_";
    private static final String _RECHARGE_PRE_SELECTED_ = "_recharge_pre_selected_";
    private static final String _LIVE_LIST_CONFIG_ = "_live_list_config_";
    private static final String _ROOM_BEAUTY_STYLE_ = "_room_beauty_style_";
    public static final String _ROOM_GIFT_FILE_ = "_ROOM_GIFT_FILE_";
    private static final String _bag_new_tip_ = "_bag_new_tip_";
    public static final String _RECOMMEND_LIST_ = "_recommend_list_";
    /**
     * The saved key starts with a space, and it must stay that way for existing values to be
     * found.
     */
    private static final String _ROOM_WHITE_LEVEL_ = " _room_white_level_";
    private static final String _ROOM_BEAUTY_LEVEL_ = "_room_beauty_level";
    public static final String _USER_IS_NEW_ = "_USER_IS_NEW_";
    public static final String _NEARBY_MASS_SEND_ = "_nearby_mass_send_";
    public static final String _RECOMMEND_MASS_SEND_ = "_recommend_mass_send_";
    public static final String _NEW_MASS_SEND_ = "_new_mass_send_";
    public static final String _MI_PUSH_REGID_ = "_MI_PUSH_REGID_";
    private static final String _SPLASH_AD_BG_SHOW_NUM = "_splash_ad_bg_show_num_";
    private static final String _SPLASH_AD_STRING_SHOW_NUM = "_splash_ad_string_show_num_";
    private static final String _DATING_NEXT_TIME_ = "_dating_next_time_";
    private static final String _DATING_TIME_DISPLAY_ = "_dating_time_display_";
    private static final String _SPLASH_IMAGE_ = "_splash_image_";
    private static final String _FIRST_MENU_ = "_first_menu_";
    private static final String _SHOW_LIVE_GIRL_LEVEL_ = "_show_live_girl_level_";
    private static final String _SHOW_DATING_GIRL_LEVEL_ = "_show_dating_girl_level_";
    private static final String _SHOW_CHAT_PRICE_ = "_show_chat_price_";
    private static final String _SHOW_DATING_PRICE_ = "_show_dating_price_";
    private static final String _SHOW_GIRL_INCOME_ = "_show_girl_income_";
    private static final String _BURIED_POINT_UUID_ = "_buried_point_uuid_";
    private static final String _DISPLAY_CONFIG_INDEX_MENU_ = "_DISPLAY_CONFIG_INDEX_MENU_";
    private static final String _NEED_LOCATE_PERMIT_ = "need_locate_permit";
    private static final String _ROOM_ENTER_COVER_ = "_room_enter_cover_";
    private static final String _ENABLE_CLICK_ = "_enable_click_";
    private static final String _FIRST_LAUNCHER_TIME_ = "_first_launcher_time_";
    private static final String _LAUNCHER_COUNT_ = "_launcher_count_";
    private static final String _SHOW_CAPTCHA_PHONE_ = "_SHOW_CAPTCHA_PHONE_";
    private static final String _SHOW_CAPTCHA_QQ_ = "_SHOW_CAPTCHA_QQ_";
    private static final String _SHOW_CAPTCHA_WX_ = "_SHOW_CAPTCHA_WX_";
    private static final String _ROOM_BEAUTY_SET_ = "_room_beauty_set_";
    private static final String _FILE_DOMAIN_ = "_FILE_DOMAIN_";
    private static final String _DOMAIN_ = "_DOMAIN_";
    private static final String _OSS_ENDPOINT_ = "_OSS_ENDPOINT_";
    private static final String _INDEX_MENU_ = "_INDEX_MENU_";
    private static final String _WHITE_DOMAIN_ = "_WHITE_DOMAIN_";
    private static final String _INDEX_MENU_LABEL_ = "_INDEX_MENU_LABEL_";
    private static final String _NEARBY_MENU_ = "_NEARBY_MENU_";
    private static final String _INDEX_DATING_ = "_INDEX_DATING_";
    public static final String _HUAWEI_REQUESTTOKEN_ = "_HUAWEI_REQUESTTOKEN_";
    private static final String _MSG_TOP_NOTIFY = "_MSG_TOP_NOTIFY";
    private static final String _MSG_TOP_NOTIFY_VISIBILITY = "_MSG_TOP_NOTIFY_VISIBILITY";
    private static final String _DATING_LOADING_TEXT_="_dating_loading_text_";
    private static final String _DATING_LOADING_DISPLAY_ = "_dating_loading_display_";
    /**
     * Assigned by the constructor and read by every getter. Because it is static, all access goes
     * through the file opened by the one instance init builds.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Created once by init; getInstance returns this same object every time.
     */
    private static PreferenceManager mPreferencemManager;
    /**
     * The editor shared by most setters. Each setter puts one value and calls commit in the same
     * statement.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Private, so init is the only way to build the instance. It opens the file and creates the
     * shared editor before any getter or setter can run.
     */
    private PreferenceManager(Context cxt) {
        mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /**
     * Only the first call builds the instance; later calls do nothing, even with a different
     * Context. Being synchronized, two threads calling at once still create it once.
     */
    public synchronized static void init(Context cxt) {
        if (mPreferencemManager == null) {
            mPreferencemManager = new PreferenceManager(cxt);

        }
    }

    /**
     * Throws a RuntimeException until init has run, so init must be called before any other use of
     * this class.
     */
    public synchronized static PreferenceManager getInstance() {
        if (mPreferencemManager == null) {
            throw new RuntimeException("please init first!");
        }
        return mPreferencemManager;
    }

    /**
     * Uses its own fresh editor rather than the shared one; getString below returns null for a key
     * that was never saved.
     */
    private void saveString(String key, String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String getString(String key) {
        return mSharedPreferences.getString(key, null);
    }

    /**
     * Reads the count through the getter and writes it back plus one. With nothing stored the
     * getter gives 0, so the first call saves 1; a stored 4 becomes 5.
     */
    public void addSplashAdBgShowNum() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(_SPLASH_AD_BG_SHOW_NUM, getSplashAdBgShowNum() + 1);
        editor.commit();
    }

    public int getSplashAdBgShowNum() {
        return mSharedPreferences.getInt(_SPLASH_AD_BG_SHOW_NUM, 0);
    }


    /**
     * Same read-then-increment as the background counter but under its own key, so the two counts
     * move independently.
     */
    public void addSplashAdStringShowNum() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(_SPLASH_AD_STRING_SHOW_NUM, getSplashAdStringShowNum() + 1);
        editor.commit();
    }

    public int getSplashAdStringShowNum() {
        return mSharedPreferences.getInt(_SPLASH_AD_STRING_SHOW_NUM, 0);
    }


    public void setUserId(int uid) {
        editor.putInt(SHARED_KEY_USER_ID_, uid).commit();
    }

    /**
     * Returns 0 until setUserId has saved an id.
     */
    public int getUserId() {
        return mSharedPreferences.getInt(SHARED_KEY_USER_ID_, 0);
    }

    /**
     * The key is the prefix with uid and notify_id appended as text, so uid 12 with notify_id 3
     * writes to "_MSG_TOP_NOTIFY_VISIBILITY123".
     */
    public void setMsgTopNotifyVisibility(int uid, int notify_id, boolean visible) {
        editor.putBoolean(_MSG_TOP_NOTIFY_VISIBILITY + uid + notify_id, visible).commit();
    }

    /**
     * Reads the same concatenated key; a pair never saved counts as visible, because the default
     * is true.
     */
    public boolean getMsgTopNotifyVisibility(int uid, int notify_id) {
        return mSharedPreferences.getBoolean(_MSG_TOP_NOTIFY_VISIBILITY + uid + notify_id, true);
    }

    /**
     * Keeps one notify id per user under the prefix plus the uid: uid 7 writes to
     * "_MSG_TOP_NOTIFY7". The key holds an int, while the visibility keys that share this prefix
     * hold booleans.
     */
    public void setMsgTopNotifyId(int uid, int notify_id) {
        editor.putInt(_MSG_TOP_NOTIFY + uid, notify_id).commit();
    }

    /**
     * Returns 0 when no id has been saved for this uid.
     */
    public int getMsgTopNotifyId(int uid) {
        return mSharedPreferences.getInt(_MSG_TOP_NOTIFY + uid, 0);
    }


    public void setUserAuthTime(int auth_time) {
        editor.putInt(SHARED_KEY_USER_AUTH_TIME, auth_time).commit();
    }

    public int getUserAuthTime() {
        return mSharedPreferences.getInt(SHARED_KEY_USER_AUTH_TIME, 0);
    }

    /**
     * Both this value and the auth time above read as 0 until something is saved.
     */
    public int getUserSalaryAt() {
        return mSharedPreferences.getInt(SHARED_KEY_USER_SALARY_VIEWED_, 0);
    }

    public void setUserSalaryAt(int salaryViewed) {
        editor.putInt(SHARED_KEY_USER_SALARY_VIEWED_, salaryViewed).commit();
    }

    /**
     * Saves whatever int is passed as the user state; getUserState returns 0 until it is set.
     */
    public void setUserState(int uid) {
        editor.putInt(SHARED_KEY_USER_STATE_, uid).commit();
    }

    public int getUserState() {
        return mSharedPreferences.getInt(SHARED_KEY_USER_STATE_, 0);
    }

    public void setUserGender(int gender) {
        editor.putInt(SHARED_KEY_USER_GENDER, gender).commit();
    }

    public int getUserGender() {
        return mSharedPreferences.getInt(SHARED_KEY_USER_GENDER, 0);
    }

    public void setUserNickName(String nickName) {
        editor.putString(SHARED_KEY_USER_NICKNAME, nickName).commit();
    }

    /**
     * Maps both a missing value and an empty string to null. Otherwise it reads the key a second
     * time and returns that value unchanged.
     */
    public String getUserNickName() {
        String nick_name = mSharedPreferences.getString(SHARED_KEY_USER_NICKNAME, null);
        if (nick_name == null || nick_name.isEmpty()) {
            return null;
        } else {
            return mSharedPreferences.getString(SHARED_KEY_USER_NICKNAME, null);
        }
    }

    public void setUserNowNickName(String nickName) {
        editor.putString(SHARED_KEY_USER_NOW_NICKNAME, nickName).commit();
    }

    /**
     * Same null-for-missing-or-empty rule as getUserNickName, applied to the separate "now"
     * nickname key.
     */
    public String getUserNowNickName() {
        String nick_name = mSharedPreferences.getString(SHARED_KEY_USER_NOW_NICKNAME, null);
        if (nick_name == null || nick_name.isEmpty()) {
            return null;
        } else {
            return mSharedPreferences.getString(SHARED_KEY_USER_NOW_NICKNAME, null);
        }
    }

    public void setUserAvatar(String avatar) {
        editor.putString(SHARED_KEY_USER_AVATAR, avatar).commit();
    }

    /**
     * Returns null for a missing value, an empty string, or the literal text null in any letter
     * case with surrounding spaces. For example, " NULL " gives null, while a real path is
     * returned as stored, untrimmed.
     */
    public String getUserAvatar() {
        String avatar = mSharedPreferences.getString(SHARED_KEY_USER_AVATAR, null);
        if ((avatar == null || avatar.isEmpty()) || avatar.trim().equalsIgnoreCase("null")) {
            return null;
        } else {
            return mSharedPreferences.getString(SHARED_KEY_USER_AVATAR, null);
        }
    }

    public void setUserNowAvatar(String avatar) {
        editor.putString(SHARED_KEY_USER_NOW_AVATAR, avatar).commit();
    }

    /**
     * Applies the same rule as getUserAvatar to the separate "now" avatar key.
     */
    public String getUserNowAvatar() {
        String avatar = mSharedPreferences.getString(SHARED_KEY_USER_NOW_AVATAR, null);
        if ((avatar == null || avatar.isEmpty()) || avatar.trim().equalsIgnoreCase("null")) {
            return null;
        } else {
            return mSharedPreferences.getString(SHARED_KEY_USER_NOW_AVATAR, null);
        }
    }

    /**
     * A missing token reads as an empty string, not null as with the nickname and avatar getters.
     */
    public String getUserToken() {
        return mSharedPreferences.getString(SHARED_KEY_USER_TOKEN, "");
    }

    public void setUserToken(String token) {
        editor.putString(SHARED_KEY_USER_TOKEN, token).commit();
    }

    /**
     * Uses the same null mapping as getUserAvatar. A stored value that is blank, empty or the text
     * null comes back as null; anything else comes back untrimmed.
     */
    public String getUserNodeHost() {
        String node = mSharedPreferences.getString(SHARED_KEY_USER_NODEHOST, null);
        if (node == null || node.isEmpty() || node.trim().equalsIgnoreCase("null")) {
            node = null;
        }
        return node;
    }

    public void setUserNodeHost(String nodehost) {
        editor.putString(SHARED_KEY_USER_NODEHOST, nodehost).commit();
    }

    /**
     * Stores the avatar under SHARED_KEY_USER_TA_AVATAR, whose saved text is the real key.
     */
    public void setTaAvatar(String avatar) {
        editor.putString(SHARED_KEY_USER_TA_AVATAR, avatar).commit();
    }

    /**
     * The Long is unboxed for putLong, so passing null throws a NullPointerException.
     */
    public void setLoginuserExpiresIn(Long val) {
        editor.putLong(_LOGINUSER_EXPIRES_IN, val).commit();
    }

    /**
     * Treats the stored value as seconds and adds it to the current time in milliseconds,
     * returning the sum as text. A stored 7200 gives now plus 7,200,000. With nothing stored the
     * result is just the current time. It is recomputed on every call.
     */
    public String getLoginuserExpiresIn() {
        return String.valueOf(System.currentTimeMillis() + mSharedPreferences.getLong(_LOGINUSER_EXPIRES_IN, 0) * 1000);
    }

    /**
     * The QQ token, open id and pay fields in the pairs below each default to an empty string when
     * absent.
     */
    public void setLoginuserQqtoken(String val) {
        editor.putString(_LOGINUSER_QQTOKEN, val).commit();
    }

    public String getLoginuserQqtoken() {
        return mSharedPreferences.getString(_LOGINUSER_QQTOKEN, "");
    }

    public void setLoginuserOpenid(String val) {
        editor.putString(_LOGINUSER_OPENID, val).commit();
    }

    public String getLoginuserOpenid() {
        return mSharedPreferences.getString(_LOGINUSER_OPENID, "");
    }

    public void setLoginuserPaytoken(String val) {
        editor.putString(_LOGINUSER_PAYTOKEN, val).commit();
    }

    public String getLoginuserPaytoken() {
        return mSharedPreferences.getString(_LOGINUSER_PAYTOKEN, "");
    }

    public void setLoginuserPayPf(String val) {
        editor.putString(_LOGINUSER_PAY_PF, val).commit();
    }

    public String getLoginuserPayPf() {
        return mSharedPreferences.getString(_LOGINUSER_PAY_PF, "");
    }

    public void setLoginuserPayPfkey(String val) {
        editor.putString(_LOGINUSER_PAY_PFKEY, val).commit();
    }

    public String getLoginuserPayPfkey() {
        return mSharedPreferences.getString(_LOGINUSER_PAY_PFKEY, "");
    }

    /**
     * The setting toggles from here on default to true when never saved, except voice notice and
     * vibration notice, which default to false.
     */
    public void setSettingVideoOnline(boolean val) {
        editor.putBoolean(_SETTING_VIDEO_ONLINE, val).commit();
    }

    public boolean getSettingVideoOnline() {
        return mSharedPreferences.getBoolean(_SETTING_VIDEO_ONLINE, true);
    }

    public void setSettingShowSendGiftLog(boolean val) {
        editor.putBoolean(_SETTING_SHOW_SEND_GIFT_LOG, val).commit();
    }

    public boolean getSettingShowSendGiftLog() {
        return mSharedPreferences.getBoolean(_SETTING_SHOW_SEND_GIFT_LOG, true);
    }

    public void setSettingShowGiftLog(boolean val) {
        editor.putBoolean(_SETTING_SHOW_GIFT_LOG, val).commit();
    }

    public boolean getSettingShowGiftLog() {
        return mSharedPreferences.getBoolean(_SETTING_SHOW_GIFT_LOG, true);
    }

    public void setSettingShowLocation(boolean val) {
        editor.putBoolean(_SETTING_SHOW_LOCATION_, val).commit();
    }

    public boolean getSettingShowLocation() {
        return mSharedPreferences.getBoolean(_SETTING_SHOW_LOCATION_, true);
    }

    public void setSettingShowIncome(boolean val) {
        editor.putBoolean(_SETTING_SHOW_INCOME_, val).commit();
    }

    public boolean getSettingShowIncome() {
        return mSharedPreferences.getBoolean(_SETTING_SHOW_INCOME_, true);
    }

    public void setSettingVoiceOnline(boolean val) {
        editor.putBoolean(_SETTING_VOICE_ONLINE, val).commit();
    }

    public boolean getSettingVoiceOnline() {
        return mSharedPreferences.getBoolean(_SETTING_VOICE_ONLINE, true);
    }

    /**
     * Writes to the key whose text is "_SETTING_VOIDE_NOTICE"; getSettingVoiceNotice reads the
     * same constant, so the pair stays matched.
     */
    public void setSettingVoideNotice(boolean val) {
        editor.putBoolean(_SETTING_VOICE_NOTICE, val).commit();
    }

    public boolean getSettingVoiceNotice() {
        return mSharedPreferences.getBoolean(_SETTING_VOICE_NOTICE, false);
    }

    public void setSettingVibrationNotice(boolean val) {
        editor.putBoolean(_SETTING_VIBRATION_NOTICE, val).commit();
    }

    public boolean getSettingVibrationNotice() {
        return mSharedPreferences.getBoolean(_SETTING_VIBRATION_NOTICE, false);
    }

    public void setAnonymous(boolean val) {
        editor.putBoolean(_ANONYMOUS_SEND_, val).commit();
    }

    /**
     * Anonymous sending counts as on until false is saved.
     */
    public boolean getAnonymous() {
        return mSharedPreferences.getBoolean(_ANONYMOUS_SEND_, true);
    }

    public void setPhotoPromptPay(boolean val) {
        editor.putBoolean(_PHOTO_PROMPT_PAY_, val).commit();
    }

    /**
     * Both prompt-pay flags read as false until set.
     */
    public boolean getPhotoPromptPay() {
        return mSharedPreferences.getBoolean(_PHOTO_PROMPT_PAY_, false);
    }

    public void setVideoPromptPay(boolean val) {
        editor.putBoolean(_VIDEO_PROMPT_PAY_, val).commit();
    }

    public boolean getVideoPromptPay() {
        return mSharedPreferences.getBoolean(_VIDEO_PROMPT_PAY_, false);
    }

    /**
     * One string per value of val, under "_P2P_TIP_" plus val; the getter returns "VISIBLE" for
     * any val never saved.
     */
    public void setP2PTip(String val, String visible) {
        editor.putString("_P2P_TIP_" + val, visible).commit();
    }

    public String getP2PTip(String val) {
        return mSharedPreferences.getString("_P2P_TIP_" + val, "VISIBLE");
    }

    /**
     * One int per session, under "_P2P_TIP_ID_" plus sessionId, with 0 when absent.
     */
    public void setP2PTipId(String sessionId, int val) {
        editor.putInt("_P2P_TIP_ID_" + sessionId, val).commit();
    }

    public int getP2PTipId(String sessionId) {
        return mSharedPreferences.getInt("_P2P_TIP_ID_" + sessionId, 0);
    }

    /**
     * Reads true until a false has been saved through setNeedQueryAvchatInfo.
     */
    public boolean getNeedQueryAvchatInfo() {
        return mSharedPreferences.getBoolean(_FAKE_AVCHAT_REQUIRE_, true);
    }

    public void setNeedQueryAvchatInfo(boolean require) {
        editor.putBoolean(_FAKE_AVCHAT_REQUIRE_, require).commit();
    }

    public void setTlsSign(String sig) {
        editor.putString(_TLS_SIGN_, sig).commit();
    }

    public String getTlsSign() {
        return mSharedPreferences.getString(_TLS_SIGN_, "");
    }

    /**
     * Style 1 is returned until another style is saved.
     */
    public int getRoomBeautyStyle() {
        return mSharedPreferences.getInt(_ROOM_BEAUTY_STYLE_, 1);
    }

    public void setRoomBeautyStyle(int style) {
        editor.putInt(_ROOM_BEAUTY_STYLE_, style).commit();
    }

    /**
     * The HashSet wrapper gives the caller its own set to modify without touching the instance
     * held by the preferences.
     */
    public Set<String> getRoomBeautySet() {
        // Return a copy of the stored set.
        return new HashSet<>(mSharedPreferences.getStringSet(_ROOM_BEAUTY_SET_, new HashSet<String>()));
    }

    /**
     * The given set replaces the stored one whole; with nothing stored, the getter returns an
     * empty set.
     */
    public void setRoomBeautySet(Set<String> stringSet) {
        editor.putStringSet(_ROOM_BEAUTY_SET_, stringSet).commit();
    }

    /**
     * Returns -1 when nothing has been saved, so any saved index of 0 or more can be told apart
     * from "none".
     */
    public int getRechargePreSelect() {
        return mSharedPreferences.getInt(_RECHARGE_PRE_SELECTED_, -1);
    }

    public void setRechargePreSelected(int select) {
        editor.putInt(_RECHARGE_PRE_SELECTED_, select).commit();
    }

    public String getBagNewTip() {
        return mSharedPreferences.getString(_bag_new_tip_, "");
    }

    public void setBagNewTip(String s) {
        editor.putString(_bag_new_tip_, s).commit();
    }

    public void setGiftFileInfo(String info) {
        editor.putString(_ROOM_GIFT_FILE_, info).commit();
    }

    public String getGiftFileInfo() {
        return mSharedPreferences.getString(_ROOM_GIFT_FILE_, "");
    }

    /**
     * Stored as an int, with 0 when never saved.
     */
    public void setUserIsNew(int b) {
        editor.putInt(_USER_IS_NEW_, b).commit();
    }

    public int getUserIsNew() {
        return mSharedPreferences.getInt(_USER_IS_NEW_, 0);
    }

    public void setMiPushRegid(String _MI_PUSH_REGID) {
        editor.putString(_MI_PUSH_REGID_, _MI_PUSH_REGID).commit();
    }

    /**
     * Defaults to null rather than an empty string, so a missing id can be told apart from one
     * that was saved; the Huawei token getter below does the same.
     */
    public String getMiPushRegid() {
        return mSharedPreferences.getString(_MI_PUSH_REGID_, null);
    }

    public void setHuaweiRequesttoken(String _HUAWEI_REQUESTTOKEN) {
        editor.putString(_HUAWEI_REQUESTTOKEN_, _HUAWEI_REQUESTTOKEN).commit();
    }

    public String getHuaweiRequesttoken() {
        return mSharedPreferences.getString(_HUAWEI_REQUESTTOKEN_, null);
    }


    /**
     * The white level and beauty level each default to 50 when unset.
     */
    public int getRoomWhiteLevel() {
        return mSharedPreferences.getInt(_ROOM_WHITE_LEVEL_, 50);
    }

    public void setRoomWhiteLevel(int level) {
        editor.putInt(_ROOM_WHITE_LEVEL_, level).commit();
    }

    public int getRoomBeautyLevel() {
        return mSharedPreferences.getInt(_ROOM_BEAUTY_LEVEL_, 50);
    }

    public void setRoomBeautyLevel(int level) {
        editor.putInt(_ROOM_BEAUTY_LEVEL_, level).commit();
    }

    /**
     * The three mass-send values and the recommend list value all read as 0 until saved.
     */
    public int getNearbyMassSend() {
        return mSharedPreferences.getInt(_NEARBY_MASS_SEND_, 0);
    }

    public void setNearbyMassSend(int i) {
        editor.putInt(_NEARBY_MASS_SEND_, i).commit();
    }

    public int getRecommendMassSend() {
        return mSharedPreferences.getInt(_RECOMMEND_MASS_SEND_, 0);
    }

    public void setRecommendMassSend(int i) {
        editor.putInt(_RECOMMEND_MASS_SEND_, i).commit();
    }

    public int getNewMassSend() {
        return mSharedPreferences.getInt(_NEW_MASS_SEND_, 0);
    }

    public void setNewMassSend(int i) {
        editor.putInt(_NEW_MASS_SEND_, i).commit();
    }

    public int getRecommendList() {
        return mSharedPreferences.getInt(_RECOMMEND_LIST_, 0);
    }

    public void setRecommendList(int i) {
        editor.putInt(_RECOMMEND_LIST_, i).commit();
    }

    public int getDatingNextTime() {
        // Defaults to 10 when nothing has been saved, while the time-display value below defaults
        // to 1.
        return mSharedPreferences.getInt(_DATING_NEXT_TIME_, 10);
    }

    public void setDatingNextTime(int i) {
        editor.putInt(_DATING_NEXT_TIME_, i).commit();
    }

    public int getDatingTimeDisplay() {
        return mSharedPreferences.getInt(_DATING_TIME_DISPLAY_, 1);
    }

    public void setDatingTimeDisplay(int i) {
        editor.putInt(_DATING_TIME_DISPLAY_, i).commit();
    }

    public String getSplashImage() {
        return mSharedPreferences.getString(_SPLASH_IMAGE_, null);
    }

    /**
     * A null, empty or whitespace-only url returns before writing, so the previously saved image,
     * if any, is kept.
     */
    public void setSplashImage(String url) {
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        editor.putString(_SPLASH_IMAGE_, url).commit();
    }

    public void setFirstMenu(String s) {
        editor.putString(_FIRST_MENU_, s).commit();
    }

    public String getFirstMenu() {
        // This and the level, price and income flags below are stored as strings and default to
        // "0".
        return mSharedPreferences.getString(_FIRST_MENU_, "0");
    }

    public void setShowLiveGirlLevel(String s) {
        editor.putString(_SHOW_LIVE_GIRL_LEVEL_, s).commit();
    }

    public String getShowLiveGirlLevel() {
        return mSharedPreferences.getString(_SHOW_LIVE_GIRL_LEVEL_, "0");
    }

    public void setShowDatingGirlLevel(String s) {
        editor.putString(_SHOW_DATING_GIRL_LEVEL_, s).commit();
    }

    public String getShowDatingGirlLevel() {
        return mSharedPreferences.getString(_SHOW_DATING_GIRL_LEVEL_, "0");
    }

    public void setShowChatPrice(String s) {
        editor.putString(_SHOW_CHAT_PRICE_, s).commit();
    }

    public String getShowChatPrice() {
        return mSharedPreferences.getString(_SHOW_CHAT_PRICE_, "0");
    }

    public void setShowDatingPrice(String s) {
        editor.putString(_SHOW_DATING_PRICE_, s).commit();
    }

    public String getShowDatingPrice() {
        return mSharedPreferences.getString(_SHOW_DATING_PRICE_, "0");
    }

    public void setShowGirlIncome(String s) {
        editor.putString(_SHOW_GIRL_INCOME_, s).commit();
    }

    public String getShowGirlIncome() {
        return mSharedPreferences.getString(_SHOW_GIRL_INCOME_, "0");
    }

    public String getBuriedPointUuid() {
        // Returns an empty string until an id has been saved.
        return mSharedPreferences.getString(_BURIED_POINT_UUID_, "");
    }

    public void setBuriedPointUuid(String s) {
        editor.putString(_BURIED_POINT_UUID_, s).commit();
    }

    public boolean getDisplayConfigIndexMenu() {
        // Reads false until true is saved.
        return mSharedPreferences.getBoolean(_DISPLAY_CONFIG_INDEX_MENU_, false);
    }

    public void setDisplayConfigIndexMenu(boolean b) {
        editor.putBoolean(_DISPLAY_CONFIG_INDEX_MENU_, b).commit();
    }

    public boolean getNeedLocatePermit() {
        // Reads true until setNeedLocatePermit has run.
        return mSharedPreferences.getBoolean(_NEED_LOCATE_PERMIT_, true);
    }

    /**
     * Only 1 saves true; 0, 2, -1 or any other value saves false.
     */
    public void setNeedLocatePermit(int need) {
        editor.putBoolean(_NEED_LOCATE_PERMIT_, need == 1 ? true : false).commit();
    }

    public String getRoomEnterCover() {
        return mSharedPreferences.getString(_ROOM_ENTER_COVER_, "");
    }

    public void setRoomEnterCover(String str) {
        editor.putString(_ROOM_ENTER_COVER_, str).commit();
    }

    public void setEnableClick(Set<String> stringSet) {
        editor.putStringSet(_ENABLE_CLICK_, stringSet).commit();
    }

    /**
     * Returns a copy in the same way as getRoomBeautySet, and an empty set when nothing is stored.
     */
    public Set<String> getEnableClick() {
        return new HashSet<>(mSharedPreferences.getStringSet(_ENABLE_CLICK_, new HashSet<String>()));
    }

    /**
     * Keeps one count per application name, under the prefix plus that name, with 0 when absent.
     */
    public void setLauncherCount(String application_name, int launcherCount) {
        editor.putInt(_LAUNCHER_COUNT_ + application_name, launcherCount).commit();
    }

    public int getLauncherCount(String application_name) {
        return mSharedPreferences.getInt(_LAUNCHER_COUNT_ + application_name, 0);
    }

    /**
     * Keeps one long per application name; 0 means no time has been saved.
     */
    public void setFirstLauncherTime(String application_name, long firstLauncherTime) {
        editor.putLong(_FIRST_LAUNCHER_TIME_ + application_name, firstLauncherTime).commit();
    }

    public long getFirstLauncherTime(String application_name) {
        return mSharedPreferences.getLong(_FIRST_LAUNCHER_TIME_ + application_name, 0);
    }

    public void setShowCaptchaPhone(String str) {
        editor.putString(_SHOW_CAPTCHA_PHONE_, str).commit();
    }

    public String getShowCaptchaPhone() {
        // This and the QQ and WeChat captcha flags below default to "1" when unset.
        return mSharedPreferences.getString(_SHOW_CAPTCHA_PHONE_, "1");
    }

    public void setShowCaptchaQq(String str) {
        editor.putString(_SHOW_CAPTCHA_QQ_, str).commit();
    }

    public String getShowCaptchaQq() {
        return mSharedPreferences.getString(_SHOW_CAPTCHA_QQ_, "1");
    }

    public void setShowCaptchaWx(String str) {
        editor.putString(_SHOW_CAPTCHA_WX_, str).commit();
    }

    public String getShowCaptchaWx() {
        return mSharedPreferences.getString(_SHOW_CAPTCHA_WX_, "1");
    }

    /**
     * Joins each bean's type with commas and no trailing comma: types 1, 3 and 5 save "1,3,5", and
     * an empty list saves "". A null list throws before anything is written.
     */
    public void setLiveListConfig(List<LiveListConfigBean> listConfig) {
        String string = "";
        for (int i = 0; i < listConfig.size(); i++) {
            string += listConfig.get(i).getType();
            if (i != listConfig.size() - 1) {
                string += ",";
            }
        }
        editor.putString(_LIVE_LIST_CONFIG_, string).commit();
    }

    public String getLiveListConfig() {
        // Returns "" both when nothing was saved and when an empty list was saved, so the two
        // cases look the same.
        return mSharedPreferences.getString(_LIVE_LIST_CONFIG_, "");
    }

    public void setFileDomain(String str) {
        editor.putString(_FILE_DOMAIN_, str).commit();
    }

    public String getFileDomain() {
        // This and the domain getter below return an empty string when unset.
        return mSharedPreferences.getString(_FILE_DOMAIN_, "");
    }

    public void setDomain(String str) {
        editor.putString(_DOMAIN_, str).commit();
    }

    public String getDomain() {
        return mSharedPreferences.getString(_DOMAIN_, "");
    }

    public void setOssEndpoint(String str) {
        editor.putString(_OSS_ENDPOINT_, str).commit();
    }

    /** The object storage endpoint that task/AliOSS uploads to. */
    public String getOssEndpoint() {
        // Returns a fixed endpoint string when no value has been saved.
        return mSharedPreferences.getString(_OSS_ENDPOINT_, "https://oss-cn-shanghai.aliyuncs.com");
    }

    public void setIndexMenu(int page) {
        editor.putInt(_INDEX_MENU_, page).commit();
    }

    public int getIndexMenu() {
        // Page 2 is returned until setIndexMenu saves another.
        return mSharedPreferences.getInt(_INDEX_MENU_, 2);
    }

    public void setWhiteDomain(Set<String> stringSet) {
        editor.putStringSet(_WHITE_DOMAIN_, stringSet).commit();
    }

    public Set<String> getWhiteDomain() {
        // Returns the set from getStringSet as is, without the HashSet wrapper used by
        // getEnableClick and getRoomBeautySet, or a new empty set when nothing is stored.
        return mSharedPreferences.getStringSet(_WHITE_DOMAIN_, new HashSet<String>());
    }

    /**
     * Joins the menu's labels with commas in list order, calling getLabel() on each pass: labels
     * "a", "b" save "a,b", and no labels save "".
     */
    public void setIndexMenuLabel(DisplayConfig.IndexBean.MenuBean menuLabel) {
        String string = "";
        int i = 0;
        while (i < menuLabel.getLabel().size()) {
            string += menuLabel.getLabel().get(i);
            if (i != menuLabel.getLabel().size() - 1) {
                string += ",";
            }
            i++;
        }
        editor.putString(_INDEX_MENU_LABEL_, string).commit();
    }

    public String getIndexMenuLabel() {
        // Returns the comma-joined labels, or "" when nothing is stored.
        return mSharedPreferences.getString(_INDEX_MENU_LABEL_, "");
    }

    /**
     * Stores the given text as is, with no parsing; the getter gives "" when absent, and the
     * dating and loading-text pairs below work the same way.
     */
    public void setNearMenu(String menuJson) {
        editor.putString(_NEARBY_MENU_, menuJson).commit();
    }

    public String getNearMenu() {
        return mSharedPreferences.getString(_NEARBY_MENU_, "");
    }

    public void setIndexDating(String datingJson) {
        editor.putString(_INDEX_DATING_, datingJson).commit();
    }

    public String getIndexDating() {
        return mSharedPreferences.getString(_INDEX_DATING_, "");
    }

    public void setDatingLoadingText(String datingloadingtextJson) {
        editor.putString(_DATING_LOADING_TEXT_, datingloadingtextJson).commit();
    }

    public String getDatingLoadingText() {
        return mSharedPreferences.getString(_DATING_LOADING_TEXT_, "");
    }

    public int getDatingLoadingDisplay() {
        // Returns 1 when nothing has been saved under this key.
        return mSharedPreferences.getInt(_DATING_LOADING_DISPLAY_, 1);
    }

}
