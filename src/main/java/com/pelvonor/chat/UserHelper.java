/*
 * Signs the user in and keeps their profile and the server-sent settings in PreferenceManager. The
 * three login overloads (type=qq, type=wx, type=phone) send the login request, and on success each
 * calls saveLoginInfo. saveLoginInfo stores the token, switches the per-user Realm database when
 * the uid has changed, and only then calls getUserInfo and getQueryID. getUserInfo replaces the
 * shared static User, copies domains, display config, system config and settings into preferences,
 * sets up Zego for a non-zero uid and finally notifies the OnLoginListener. refreshUserInfo,
 * sys_config and initSettingInfo fetch parts of the same data again later, and the send* methods
 * broadcast in-app events.
 */
package com.pelvonor.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.shuzilm.core.Main;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.MigrateDBFromSqlite;
import com.pelvonor.chat.db.Migration;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.DisplayConfig;
import com.pelvonor.chat.model.OpenQQInfo;
import com.pelvonor.chat.model.SysConfig;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.User_setting;
import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.chat.thridparty.ilive.OnLoginListener;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.db.RealmManager;
import com.pelvonor.common.http.HttpDns;
import com.tencent.beacon.event.UserAction;
import com.zego.livedemo5.ZegoApiManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * Used through the getInstance singleton, so every caller shares the login listener, the migrator
 * and the Zego flag below.
 */
public class UserHelper {

    public static final String TAG = UserHelper.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static UserHelper _instance;
    /**
     * Only one listener is held; each setOnLoginListener call replaces the previous one.
     * getUserInfo notifies it once, after all preferences are written.
     */
    private OnLoginListener onLoginListener;
    /**
     * Stays false until initZegoUserInfo runs with a non-zero uid; after that it holds whatever
     * the Zego init call returned.
     */
    private boolean isZegoInitUserInfoSuccess = false;
    /**
     * Static and starts as an empty User, so getUser returns a non-null object even before any
     * fetch. getUserInfo and refreshUserInfo replace it with a new object, while initSettingInfo
     * and sys_config parse into locals and leave it alone.
     */
    private static User user = new User();
    /**
     * Created on the first uid change in saveLoginInfo and reused after that; its finish listener
     * is reset on every use.
     */
    private MigrateDBFromSqlite migrateDBFromSqlite;


    public void setOnLoginListener(OnLoginListener onLoginListener) {
        this.onLoginListener = onLoginListener;
    }

    public static UserHelper getInstance() {
        if (_instance == null) {
            _instance = new UserHelper();
        }
        return _instance;
    }

    /**
     * Returns the current shared object. A caller that keeps this reference will not see a later
     * replacement by getUserInfo or refreshUserInfo and should call this again.
     */
    public User getUser() {
        return user;
    }

    /**
     * Reflects only the most recent initZegoUserInfo attempt, so it reads false before login
     * completes.
     */
    public boolean isZegoInitUserInfoSuccess() {
        return isZegoInitUserInfoSuccess;
    }

    /**
     * Login with type=qq: the udata payload and the access token go in the POST form body, and the
     * openid goes in the query string as ext_token. On status ok this overload alone also keeps
     * the token details from openQQInfo before saveLoginInfo runs.
     */
    public void login(final Context activity, final OpenQQInfo openQQInfo, String udata, boolean isShowGender) {
        // The loading dialog opens before the request and is closed at the start of both the
        // success and the error listener.
        PopLoading.getInstance().setText("正在保存").show(activity);
        // Raw HashMap; NormalPostRequest sends it as the form parameters.
        HashMap<String, String> map = new HashMap();
        map.put("udata", udata);
        map.put("access_token", openQQInfo.getAccess_token());
        // Gender comes from preferences, so a choice made before login is sent with it. sm_id is
        // fetched with an empty third argument because no uid is known yet.
        String params = "&type=qq&ext_token=" + openQQInfo.getOpenid() + "&gender=" + PreferenceManager.getInstance().getUserGender() + "&sm_id=" + Main.getQueryID(MyApplication.applicationContext, MyApplication.CHANNEL_NAME, "");
        String url = ApiUtils.getApiUserLogin(params);
        NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    // The dialog is hidden first so it closes even if the parsing below throws.
                    PopLoading.getInstance().hide(activity);
                    // The status check ignores case, so "OK" also passes. A response without
                    // status makes getString throw, and the catch below ends the handler without
                    // showing any toast.
                    if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                        // The whole response is mapped onto User by fastjson; fields missing from
                        // the response stay at their defaults.
                        User userRow = JSON.parseObject(jsonObject.toString(), User.class);
                        // The token details are saved before saveLoginInfo, because saveLoginInfo
                        // starts the follow-up requests right away.
                        saveLoginUserInfo(openQQInfo);
                        saveLoginInfo(userRow);

                    } else if (jsonObject.has("err_msg")) {
                        // The server's own message is shown in place of the generic failure text
                        // when there is one.
                        ToastUtils.getInstance().showToast(activity, jsonObject.getString("err_msg"));

                    } else {
                        ToastUtils.getInstance().showToast(activity, "登录失败，请重试");
                    }

                } catch (Exception e) {
                    // Any failure is only printed; the dialog has already been hidden, so the
                    // screen stays usable.
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(activity);
                // Network errors show MySingleton's message and then the generic login-failed
                // toast as well.
                MySingleton.showVolleyError(activity, volleyError);
                ToastUtils.getInstance().showToast(activity, "登录失败，请重试");
            }
        }, map) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String time = String.valueOf(System.currentTimeMillis() / 1000L);
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Request-Time", time);
                headers.put("X-Request-Device", MyApplication.getDeviceId_2());
                headers.put("X-Request-Device-Id", MyApplication.getSimSerialNumber());
                headers.put("X-Request-Agent", OtherUtils.md5_code("devic!e_e" + time + MyApplication.getDeviceId_2()));
                return headers;
            }
        };

        // Volley's DefaultRetryPolicy(5000, 3, 1.0f) starts with a 5000 ms timeout and allows 3
        // retries. After each failure the timeout grows by itself times the multiplier, so the
        // attempts wait 5, 10, 20 and 40 seconds.
        normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
    }

    /**
     * Login with type=wx and the authorization code. A JsonObjectRequest with a null body is sent
     * as GET, so everything travels in the query string. Unlike the type=qq path, nothing extra is
     * saved before saveLoginInfo.
     */
    public void login(final Context activity, String wx_code, boolean isShowGender) {
        PopLoading.getInstance().setText("正在保存").show(activity);
        // The app id constant is sent with the code; the login request carries no other app
        // identification.
        String params = "&type=wx&ext_token=" + wx_code + "&appid=" + Constants._APP_ID_WECHAT_ + "&gender=" + PreferenceManager.getInstance().getUserGender() + "&sm_id=" + Main.getQueryID(MyApplication.applicationContext, MyApplication.CHANNEL_NAME, "");
        String url = ApiUtils.getApiUserLogin(params);
        // Same response handling and signed headers as the type=qq path, only without the token
        // details.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            PopLoading.getInstance().hide(activity);
                            if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                                User userRow = JSON.parseObject(jsonObject.toString(), User.class);
                                saveLoginInfo(userRow);
                            } else if (jsonObject.has("err_msg")) {
                                ToastUtils.getInstance().showToast(activity, jsonObject.getString("err_msg"));

                            } else {
                                ToastUtils.getInstance().showToast(activity, "登录失败，请重试");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        PopLoading.getInstance().hide(activity);
                        MySingleton.showVolleyError(activity, volleyError);
                        ToastUtils.getInstance().showToast(activity, "登录失败，请重试");
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String time = String.valueOf(System.currentTimeMillis() / 1000L);
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Request-Time", time);
                headers.put("X-Request-Device", MyApplication.getDeviceId_2());
                headers.put("X-Request-Device-Id", MyApplication.getSimSerialNumber());
                headers.put("X-Request-Agent", OtherUtils.md5_code("devic!e_e" + time + MyApplication.getDeviceId_2()));
                return headers;
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Login with type=phone: the verification code goes as ext_token next to the phone number. It
     * is sent as GET, and the values are joined into the query string as they are.
     */
    public void login(final Context activity, String code, String phoneNum, boolean isShowGender) {
        PopLoading.getInstance().setText("正在保存").show(activity);
        String params = "&type=phone&ext_token=" + code + "&phone=" + phoneNum + "&gender=" + PreferenceManager.getInstance().getUserGender() + "&sm_id=" + Main.getQueryID(MyApplication.applicationContext, MyApplication.CHANNEL_NAME, "");
        String url = ApiUtils.getApiUserLogin(params);
        // The listeners match the type=wx overload: on status ok saveLoginInfo is called,
        // otherwise err_msg or the generic failure text is shown.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            PopLoading.getInstance().hide(activity);
                            if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                                User userRow = JSON.parseObject(jsonObject.toString(), User.class);
                                saveLoginInfo(userRow);
                            } else if (jsonObject.has("err_msg")) {
                                ToastUtils.getInstance().showToast(activity, jsonObject.getString("err_msg"));

                            } else {
                                ToastUtils.getInstance().showToast(activity, "登录失败，请重试");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        PopLoading.getInstance().hide(activity);
                        MySingleton.showVolleyError(activity, volleyError);
                        ToastUtils.getInstance().showToast(activity, "登录失败，请重试");
                    }
                }
        ) {
            // These headers are built exactly as in the other two overloads; keep all three in
            // step if the signing changes.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String time = String.valueOf(System.currentTimeMillis() / 1000L);
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Request-Time", time);
                headers.put("X-Request-Device", MyApplication.getDeviceId_2());
                headers.put("X-Request-Device-Id", MyApplication.getSimSerialNumber());
                headers.put("X-Request-Agent", OtherUtils.md5_code("devic!e_e" + time + MyApplication.getDeviceId_2()));
                return headers;
            }
        };

        // The same 5/10/20/40-second timeout schedule as the other login calls.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Copies six token fields from the open login result into preferences. Only the type=qq login
     * calls it, before saveLoginInfo.
     */
    public void saveLoginUserInfo(OpenQQInfo openQQInfo) {
        PreferenceManager.getInstance().setLoginuserExpiresIn(openQQInfo.getExpires_in());
        PreferenceManager.getInstance().setLoginuserOpenid(openQQInfo.getOpenid());
        PreferenceManager.getInstance().setLoginuserPayPf(openQQInfo.getPf());
        PreferenceManager.getInstance().setLoginuserPayPfkey(openQQInfo.getPfkey());
        PreferenceManager.getInstance().setLoginuserPaytoken(openQQInfo.getPay_token());
        PreferenceManager.getInstance().setLoginuserQqtoken(openQQInfo.getAccess_token());
    }

    /**
     * Stores the login response, then branches on whether the account differs from the stored one.
     * Either way getUserInfo and getQueryID run only once the right database is open.
     */
    private void saveLoginInfo(User user) {
        PreferenceManager.getInstance().setUserToken(user.getToken());
        PreferenceManager.getInstance().setUserAvatar(user.getAvatar());
        PreferenceManager.getInstance().setUserNowAvatar(user.getNow_avatar());
        PreferenceManager.getInstance().setUserState(user.getState());
        PreferenceManager.getInstance().setUserGender(user.getGender());
        // A missing auth object is stored as 0 rather than causing an exception.
        PreferenceManager.getInstance().setUserAuthTime(user.getAuth() == null ? 0 : user.getAuth().getTime());
        PreferenceManager.getInstance().setUserSalaryAt(user.getSalary_at());
        PreferenceManager.getInstance().setUserIsNew(user.getIs_new());

        // A uid different from the stored one means another account, or a first login. For
        // example, stored 0 and received 1001 leads to "chat_1001.realm". setUserId must run first
        // because the file name below is read back from getUserId.
        if (user.getUid() != PreferenceManager.getInstance().getUserId()) {
            PreferenceManager.getInstance().setUserId(user.getUid());
            // The Realm file is opened in the cache path with the schema Migration, so each
            // account keeps its own database.
            RealmManager.init(MyApplication.applicationContext, "chat_" + PreferenceManager.getInstance().getUserId() + ".realm", AppHelper.getDatabaseCachePathDir(), new Migration());
            if (migrateDBFromSqlite == null) {
                migrateDBFromSqlite = new MigrateDBFromSqlite();
            }
            // The listener is set again on each switch, so only the latest login's follow-ups run
            // when the migration finishes.
            migrateDBFromSqlite.setMigrateListener(new MigrateDBFromSqlite.MigrateListener() {
                @Override
                public void onFinished() {
                    // Deferred until migrateDB reports it has finished, so the profile fetch
                    // starts only after the new database is ready.
                    getUserInfo();
                    // 上传 sm_id
                    getQueryID();
                }
            });
            // Starts the copy from the SQLite data into the newly opened Realm file; its
            // completion drives the listener above.
            migrateDBFromSqlite.migrateDB();
        } else {
            // Same account: the database is already open, so the profile fetch starts at once.
            getUserInfo();
            // 上传 sm_id
            getQueryID();
        }

        // Recorded synchronously, before either branch's asynchronous follow-ups complete.
        BuriedPointHelper.doBuriedPoint("9");
    }

    /**
     * Fetches the full profile, keeps it as the shared user and writes its settings into
     * preferences. This is the only place that calls onLoginListener.onComplete.
     */
    public void getUserInfo() {
        // Pipe-separated list of the fields the server should return; a field dropped from here
        // will arrive null in User and its block below will be skipped.
        String params = "uid|rmb_rate|vip_data|introduction|sign|age|last_active_time|gender|avatar|now_avatar|coins|money|nickname|now_nickname|wealth_level|wealth_next_level|wealth_next_level_progress|wealth_next_level_need_coins|room_notice|roomid|avatar_list|photo_list|video_list|room_cover|room_enter_cover|live_level|ann|token|auth|tls_sign|staff_uid|domain|file_domain|imgthumb_domain|display_config|dating_time_display|room_chat_server|sys_config|chat_server|user_setting|enable_click|live_list_config|white_domain|dating_loading_text";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // The shared static is replaced before anything below reads it, so
                            // later getUser calls see this response.
                            user = JSON.parseObject(jsonObject.toString(), User.class);

                            // Called right after the shared user is replaced, and before the
                            // domains are copied out.
                            MqttReceiver.getInstance().getChatServer();

                            // The in-memory HttpDns domains change at once, and the same values
                            // are also written to preferences below.
                            HttpDns.DOMAIN = user.getDomain();
                            HttpDns.FILE_DOMAIN = user.getFile_domain();

                            PreferenceManager.getInstance().setDomain(user.getDomain());
                            PreferenceManager.getInstance().setFileDomain(user.getFile_domain());
                            PreferenceManager.getInstance().setTlsSign(user.getTls_sign());
                            PreferenceManager.getInstance().setUserNickName(user.getNickname());
                            PreferenceManager.getInstance().setUserNowNickName(user.getNow_nickname());
                            PreferenceManager.getInstance().setUserAvatar(user.getAvatar());
                            PreferenceManager.getInstance().setUserNowAvatar(user.getNow_avatar());
                            PreferenceManager.getInstance().setUserGender(user.getGender());

                            PreferenceManager.getInstance().setDatingTimeDisplay(user.getDating_time_display());
                            // Unlike refreshUserInfo, this does not check has first. If
                            // dating_loading_text is absent, JSONObject.get throws and the catch
                            // ends the handler, so the settings below and onComplete are skipped.
                            // The raw value is stored through toString, whether it is a string or
                            // an object.
                            PreferenceManager.getInstance().setDatingLoadingText(jsonObject.get("dating_loading_text").toString());
                            
                            // Turning the list into a HashSet drops duplicates. A null
                            // enable_click list makes addAll throw, with the same early end as
                            // above.
                            HashSet<String> enable_click_set = new HashSet<>();
                            enable_click_set.addAll(user.getEnable_click());
                            PreferenceManager.getInstance().setEnableClick(enable_click_set);

                            // Zego setup and the analytics user id are only set once a non-zero
                            // uid is stored, which saveLoginInfo ensures before this request is
                            // sent.
                            if (PreferenceManager.getInstance().getUserId() != 0) {
                                UserHelper.this.initZegoUserInfo();
                                UserAction.setUserID(String.valueOf(PreferenceManager.getInstance().getUserId()));
                            }

                            // Both values are written only when present, so an absent key keeps
                            // the previously stored value instead of clearing it.
                            if (user.getLive_list_config() != null) PreferenceManager.getInstance().setLiveListConfig(user.getLive_list_config());
                            if (user.getWhite_domain() != null) PreferenceManager.getInstance().setWhiteDomain(user.getWhite_domain());


                            //系统配置
                            SysConfig sys_config = user.getSys_config();
                            // Also stores need_locate_permit, which the static sys_config refresh
                            // does not.
                            if (sys_config != null) {
                                //首页选项卡配置
                                PreferenceManager.getInstance().setFirstMenu(sys_config.getFirst_menu());
                                //显示直播女神等级
                                PreferenceManager.getInstance().setShowLiveGirlLevel(sys_config.getShow_live_girl_level());
                                //显示约会女神等级
                                PreferenceManager.getInstance().setShowDatingGirlLevel(sys_config.getShow_dating_girl_level());
                                //显示私聊价格
                                PreferenceManager.getInstance().setShowChatPrice(sys_config.getShow_chat_price());
                                //显示视频价格
                                PreferenceManager.getInstance().setShowDatingPrice(sys_config.getShow_dating_price());
                                // 是否显示女神收益
                                PreferenceManager.getInstance().setShowGirlIncome(sys_config.getShow_girl_income());
                                // 是否需要定位权限
                                PreferenceManager.getInstance().setNeedLocatePermit(sys_config.getNeed_locate_permit());

                                // 复制文本
                                if (!TextUtils.isEmpty(sys_config.getCopy_text())) {
                                    // Runs on every successful profile fetch, so a non-empty
                                    // copy_text replaces whatever is on the clipboard each time.
                                    OtherUtils.copyToClipboard(MyApplication.applicationContext, sys_config.getCopy_text());
                                }
                            }

                            // The same display_config handling appears in refreshUserInfo and
                            // sys_config; a new field has to be added to all three.
                            DisplayConfig display_config = user.getDisplay_config();
                            if (display_config != null) {
                                PreferenceManager.getInstance().setNearbyMassSend(display_config.getNearby_mass_send()); // 群发附近女神
                                PreferenceManager.getInstance().setRecommendMassSend(display_config.getRecommend_mass_send()); // 群发推荐女神
                                PreferenceManager.getInstance().setNewMassSend(display_config.getNew_mass_send()); // 群发首页其他用户
                                PreferenceManager.getInstance().setRecommendList(display_config.getRecommend_list()); // 是否显示推荐用户

                                if (display_config.getIndex() != null) {
                                    if (display_config.getIndex().getMenu() != null) {
                                        // Both the first menu entry and the whole menu are stored,
                                        // the first presumably as the default choice.
                                        PreferenceManager.getInstance().setIndexMenu(display_config.getIndex().getMenu().getFirst()); // 首页菜单
                                        PreferenceManager.getInstance().setIndexMenuLabel(display_config.getIndex().getMenu()); // 首页菜单
                                    }
                                    if (display_config.getIndex().getDating() != null) {
                                        // Stored as the raw JSON text from the response rather
                                        // than from the parsed model, so nested values the model
                                        // lacks are kept. The getDating null check guards this
                                        // path lookup.
                                        PreferenceManager.getInstance().setIndexDating(jsonObject.getJSONObject("display_config").getJSONObject("index").get("dating").toString()); // 是否显示约会在线
                                    }
                                }
                                if (display_config.getRoom() != null) {
                                    if (display_config.getRoom().getEnter_cover() != null)
                                        PreferenceManager.getInstance().setRoomEnterCover(display_config.getRoom().getEnter_cover()); // 进入房间动画
                                }
                                if (display_config.getNear() != null) {
                                    // Like index.dating, near is saved as raw JSON text once the
                                    // parsed model shows it exists.
                                    PreferenceManager.getInstance().setNearMenu(jsonObject.getJSONObject("display_config").get("near").toString()); // 附近动态菜单
                                }
                            }

                            User_setting user_setting = user.getUser_setting();
                            if (user_setting != null) {
                                // Each numeric setting becomes a boolean with > 0: 1 gives true,
                                // while 0 or any negative value gives false.
                                PreferenceManager.getInstance().setSettingVoideNotice(user_setting.getVoice_notice() > 0);
                                PreferenceManager.getInstance().setSettingVibrationNotice(user_setting.getVibration_notice() > 0);
                                PreferenceManager.getInstance().setSettingShowLocation(user_setting.getShow_location() > 0);
                            }

                            // Reached only when every step above succeeded, so a listener can rely
                            // on the preferences being filled.
                            if (onLoginListener != null) {
                                onLoginListener.onComplete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A failed profile fetch is ignored entirely, and the login listener is not
                    // notified.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }
        );

        // The same 5/10/20/40-second timeout schedule as the login calls.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Sends the uid as a string and "A#" plus the stored nickname as the Zego user name, e.g.
     * nickname "abc" becomes "A#abc". It does nothing while the uid is 0, and the flag then keeps
     * its previous value.
     */
    public void initZegoUserInfo() {
        if (PreferenceManager.getInstance().getUserId() != 0) {
            isZegoInitUserInfoSuccess = ZegoApiManager.getInstance().initUserInfo(
                    String.valueOf(PreferenceManager.getInstance().getUserId()),
                    "A#" + PreferenceManager.getInstance().getUserNickName());
        }
    }

    /**
     * Fetches the profile again and refreshes the stored name, avatar, gender, domains and display
     * settings. It does not touch sys_config, user_setting or enable_click, does not set up Zego
     * and does not notify the login listener.
     */
    public void refreshUserInfo() {
        // Requests two fields more than getUserInfo (dating_more_card and dating_loading_display),
        // but the handler below does not store them separately.
        String params = "uid|rmb_rate|vip_data|introduction|sign|age|last_active_time|gender|avatar|now_avatar|coins|money|nickname|now_nickname|wealth_level|wealth_next_level|wealth_next_level_progress|wealth_next_level_need_coins|room_notice|roomid|avatar_list|photo_list|video_list|room_cover|room_enter_cover|live_level|ann|token|auth|tls_sign|staff_uid|domain|file_domain|imgthumb_domain|display_config|dating_more_card|dating_time_display|dating_loading_display|room_chat_server|sys_config|chat_server|user_setting|enable_click|live_list_config|white_domain|dating_loading_text";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Replaces the shared user in the same way getUserInfo does.
                            user = JSON.parseObject(jsonObject.toString(), User.class);
                            PreferenceManager.getInstance().setUserNickName(user.getNickname());
                            PreferenceManager.getInstance().setUserNowNickName(user.getNow_nickname());
                            PreferenceManager.getInstance().setUserAvatar(user.getAvatar());
                            PreferenceManager.getInstance().setUserNowAvatar(user.getNow_avatar());
                            PreferenceManager.getInstance().setUserGender(user.getGender());
                            HttpDns.DOMAIN = user.getDomain();
                            HttpDns.FILE_DOMAIN = user.getFile_domain();
                            PreferenceManager.getInstance().setDomain(user.getDomain());
                            PreferenceManager.getInstance().setFileDomain(user.getFile_domain());
                            // Guarded with has, so a response without this key leaves the stored
                            // text unchanged and the rest of the handler still runs.
                            if (jsonObject.has("dating_loading_text")) {
                                PreferenceManager.getInstance().setDatingLoadingText(jsonObject.get("dating_loading_text").toString());
                            }
                            if (user.getLive_list_config() != null) PreferenceManager.getInstance().setLiveListConfig(user.getLive_list_config());
                            if (user.getWhite_domain() != null) PreferenceManager.getInstance().setWhiteDomain(user.getWhite_domain());
                            if (user.getDisplay_config() != null) {
                                PreferenceManager.getInstance().setNearbyMassSend(user.getDisplay_config().getNearby_mass_send()); // 群发附近女神
                                PreferenceManager.getInstance().setRecommendMassSend(user.getDisplay_config().getRecommend_mass_send()); // 群发推荐女神
                                PreferenceManager.getInstance().setNewMassSend(user.getDisplay_config().getNew_mass_send()); // 群发首页其他用户
                                PreferenceManager.getInstance().setRecommendList(user.getDisplay_config().getRecommend_list()); // 是否显示推荐用户
                                if (user.getDisplay_config().getIndex() != null) {
                                    if (user.getDisplay_config().getIndex().getMenu() != null) {
                                        PreferenceManager.getInstance().setIndexMenu(user.getDisplay_config().getIndex().getMenu().getFirst()); // 首页菜单
                                        PreferenceManager.getInstance().setIndexMenuLabel(user.getDisplay_config().getIndex().getMenu()); // 首页菜单
                                    }
                                    if (user.getDisplay_config().getIndex().getDating() != null) {
                                        PreferenceManager.getInstance().setIndexDating(jsonObject.getJSONObject("display_config").getJSONObject("index").get("dating").toString()); // 是否显示约会在线
                                    }
                                }
                                // The two nested checks are combined into one condition; the
                                // behaviour is the same as the nested form in getUserInfo.
                                if (user.getDisplay_config().getRoom() != null && user.getDisplay_config().getRoom().getEnter_cover() != null) {
                                    PreferenceManager.getInstance().setRoomEnterCover(user.getDisplay_config().getRoom().getEnter_cover()); // 进入房间动画
                                }
                                if (user.getDisplay_config().getNear() != null) {
                                    PreferenceManager.getInstance().setNearMenu(jsonObject.getJSONObject("display_config").get("near").toString()); // 附近动态菜单
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Failures are only printed; the old preferences and the old user object
                        // stay in place.
                        volleyError.printStackTrace();
                    }
                }
        );

        // The same 5/10/20/40-second timeout schedule.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Static and independent of the singleton: it fetches only user_setting and updates the three
     * notification and location flags with the same > 0 rule.
     */
    public static void initSettingInfo() {
        String params = "user_setting";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Parsed into a local User, so the shared user object is left
                            // untouched.
                            User user = JSON.parseObject(jsonObject.toString(), User.class);
                            if (user.getUser_setting() != null) {
                                PreferenceManager.getInstance().setSettingVoideNotice(user.getUser_setting().getVoice_notice() > 0);
                                PreferenceManager.getInstance().setSettingVibrationNotice(user.getUser_setting().getVibration_notice() > 0);
                                PreferenceManager.getInstance().setSettingShowLocation(user.getUser_setting().getShow_location() > 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }
        );

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Static refresh of the domains and the app-wide configuration without the user's profile.
     * Compared with getUserInfo it does not store need_locate_permit.
     */
    public static void sys_config() {
        String params = "sys_config|domain|file_domain|live_list_config|display_config|white_domain";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Parsed into a local User; only HttpDns and preferences are updated.
                            User user = JSON.parseObject(jsonObject.toString(), User.class);

                            // A response without a domain sets the HttpDns fields to null, because
                            // there is no null check before the assignment.
                            HttpDns.DOMAIN = user.getDomain();
                            HttpDns.FILE_DOMAIN = user.getFile_domain();

                            PreferenceManager.getInstance().setDomain(user.getDomain());
                            PreferenceManager.getInstance().setFileDomain(user.getFile_domain());

                            SysConfig sys_config = user.getSys_config();
                            if (sys_config != null) {
                                //首页选项卡配置
                                PreferenceManager.getInstance().setFirstMenu(sys_config.getFirst_menu());
                                //显示直播女神等级
                                PreferenceManager.getInstance().setShowLiveGirlLevel(sys_config.getShow_live_girl_level());
                                //显示约会女神等级
                                PreferenceManager.getInstance().setShowDatingGirlLevel(sys_config.getShow_dating_girl_level());
                                //显示私聊价格
                                PreferenceManager.getInstance().setShowChatPrice(sys_config.getShow_chat_price());
                                //显示视频价格
                                PreferenceManager.getInstance().setShowDatingPrice(sys_config.getShow_dating_price());
                                // 是否显示女神收益
                                PreferenceManager.getInstance().setShowGirlIncome(sys_config.getShow_girl_income());
                                // 复制文本
                                if (!TextUtils.isEmpty(sys_config.getCopy_text())) {
                                    // As in getUserInfo, a non-empty copy_text overwrites the
                                    // clipboard each time this refresh succeeds.
                                    OtherUtils.copyToClipboard(MyApplication.applicationContext, sys_config.getCopy_text());
                                }
                            }
                            if (user.getLive_list_config() != null) PreferenceManager.getInstance().setLiveListConfig(user.getLive_list_config());
                            if (user.getWhite_domain() != null) PreferenceManager.getInstance().setWhiteDomain(user.getWhite_domain());
                            if (user.getDisplay_config() != null) {
                                PreferenceManager.getInstance().setNearbyMassSend(user.getDisplay_config().getNearby_mass_send()); // 群发附近女神
                                PreferenceManager.getInstance().setRecommendMassSend(user.getDisplay_config().getRecommend_mass_send()); // 群发推荐女神
                                PreferenceManager.getInstance().setNewMassSend(user.getDisplay_config().getNew_mass_send()); // 群发首页其他用户
                                PreferenceManager.getInstance().setRecommendList(user.getDisplay_config().getRecommend_list()); // 是否显示推荐用户
                                if (user.getDisplay_config().getIndex() != null) {
                                    if (user.getDisplay_config().getIndex().getMenu() != null) {
                                        PreferenceManager.getInstance().setIndexMenu(user.getDisplay_config().getIndex().getMenu().getFirst()); // 首页菜单
                                        PreferenceManager.getInstance().setIndexMenuLabel(user.getDisplay_config().getIndex().getMenu()); // 首页菜单
                                    }
                                    if (user.getDisplay_config().getIndex().getDating() != null) {
                                        PreferenceManager.getInstance().setIndexDating(jsonObject.getJSONObject("display_config").getJSONObject("index").get("dating").toString()); // 是否显示约会在线
                                    }
                                }
                                if (user.getDisplay_config().getRoom() != null) {
                                    if (user.getDisplay_config().getRoom().getEnter_cover() != null) {
                                        PreferenceManager.getInstance().setRoomEnterCover(user.getDisplay_config().getRoom().getEnter_cover()); // 进入房间动画
                                    }
                                }
                                if (user.getDisplay_config().getNear() != null) {
                                    PreferenceManager.getInstance().setNearMenu(jsonObject.getJSONObject("display_config").get("near").toString()); // 附近动态菜单
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                    }
                }
        );

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Sends the sm_id to the user-set API. Here it is computed with the stored uid as the third
     * argument, unlike the empty argument used in the login requests.
     */
    public void getQueryID() {
        String queryID = Main.getQueryID(MyApplication.applicationContext, MyApplication.CHANNEL_NAME, String.valueOf(PreferenceManager.getInstance().getUserId()));
        // The value is passed as key=sm_id in the query string, as returned by Main.getQueryID.
        String params = "&key=sm_id&value=" + queryID;
        String url = ApiUtils.getApiUserSet(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Only reports an error code through MySingleton; the boolean result
                            // is not used here.
                            MySingleton.showErrorCode(MyApplication.applicationContext, jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                    }
                }
        );

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        // Queued through addToRequestQueue rather than getRequestQueue().add as the methods above
        // do.
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Submits the captcha values together with an sm_id built from the stored uid, showing a
     * loading dialog during the request.
     */
    public void needCaptcha(final Context context, String c_id, String c_route, String c_key, String c_ticket, String c_rand) {
        final String sm_id = Main.getQueryID(MyApplication.applicationContext, MyApplication.CHANNEL_NAME, String.valueOf(PreferenceManager.getInstance().getUserId()));

        String params = "&c_id=" + c_id + "&c_route=" + c_route + "&c_key=" + c_key + "&c_ticket=" + c_ticket + "&c_rand=" + c_rand + "&sm_id=" + sm_id;
        String url = ApiUtils.getApiUserIsTrueCaptcha(params);
        // The dialog opens after the URL is built and is hidden first in both listeners.
        PopLoading.getInstance().setText("验证中").show(context);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            PopLoading.getInstance().hide(context);

                            // When showErrorCode reports an error code, it has presumably already
                            // shown one, so the msg toast below is skipped.
                            boolean hasErrorCode = MySingleton.showErrorCode(MyApplication.applicationContext, jsonObject);
                            if (!hasErrorCode) {

                                // A missing msg becomes an empty string, and the check below then
                                // shows nothing for empty or blank text.
                                String err_msg = jsonObject.has("msg") ? jsonObject.getString("msg") : "";
                                if (err_msg != null && !err_msg.trim().isEmpty()) {
                                    // This showToast overload returns a Toast, so show is called
                                    // on the result.
                                    ToastUtils.getInstance().showToast(context, err_msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network failure the dialog is closed and the error printed, with no
                        // toast.
                        PopLoading.getInstance().hide(context);
                        volleyError.printStackTrace();
                    }
                }
        );

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Updates the cached coin balance only when the uid matches the signed-in user, but the
     * broadcast is sent for any uid.
     */
    public void sendRefreshCoinsMsgReceive(long uid, long coins) {
        if (user != null && uid == PreferenceManager.getInstance().getUserId()) {
            user.setCoins(coins);
        }
        Intent intent = new Intent();
        intent.setAction("refresh_coins");
        intent.putExtra("uid", uid);
        intent.putExtra("coins", coins);
        // setPackage limits delivery to receivers inside this app's own package.
        intent.setPackage(MyApplication.applicationContext.getPackageName());
        MyApplication.applicationContext.sendBroadcast(intent);//Start broadcast
    }

    /**
     * Uses the same "refresh_coins" action as the coins broadcast but carries a money extra
     * instead. It does not update the cached user.
     */
    public void sendRefreshMoneyMsgReceive(long uid, long money) {
        Intent intent = new Intent();
        intent.setAction("refresh_coins");
        intent.putExtra("uid", uid);
        intent.putExtra("money", money);
        intent.setPackage(MyApplication.applicationContext.getPackageName());
        MyApplication.applicationContext.sendBroadcast(intent);//Start broadcast
    }


    /**
     * Announces a finished upload by file name on the "refresh_file_upload_success" action, again
     * limited to this package.
     */
    public void sendFileUploadSuccessReceive(String filename) {
        Intent intent = new Intent();
        intent.setAction("refresh_file_upload_success");
        intent.putExtra("filename", filename);
        intent.setPackage(MyApplication.applicationContext.getPackageName());
        MyApplication.applicationContext.sendBroadcast(intent);//Start broadcast
    }

    /**
     * Sends both sizes unchanged, so receivers work out any percentage themselves, e.g. 512 of
     * 2048 is 25%. A totalSize of 0 is passed through as well.
     */
    public void sendFileUploadProgressReceive(String filename, long currentSize, long totalSize) {
        Intent intent = new Intent();
        intent.setAction("refresh_file_upload_progress");
        intent.putExtra("filename", filename);
        intent.putExtra("currentSize", currentSize);
        intent.putExtra("totalSize", totalSize);
        intent.setPackage(MyApplication.applicationContext.getPackageName());
        MyApplication.applicationContext.sendBroadcast(intent);//Start broadcast
    }

}
