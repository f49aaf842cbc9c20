/*
 * Sets up app-wide services once, in the main process only, tracks the app's live activities, and
 * runs a repeating heartbeat request to the server. onCreate first checks shouldInit, then reads
 * version and channel data and configures analytics, the DNS-backed HTTP clients for images and
 * general requests, the video SDK, crash reporting and a network callback. Activities register
 * through addActivity and removeActivity. Entering a room activity fires the heartbeat at once,
 * and the backgroundRunning runnable then reschedules itself every 10 seconds, or every 3 seconds
 * while a room is active. Each beat reports either the current room state or the top activity's
 * context, and a "chat_stop" error reply tears the room down. Static fields share the context,
 * telephony handles and state flags with the rest of the app.
 */
package com.pelvonor.chat;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.shuzilm.core.Main;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brivivo.wutasdk.WTSDK;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.nostra13.universalimageloader.utils.L;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.thridparty.BaiduLoc.LocHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.http.HttpDns;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.log.Log;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.beacon.event.UserAction;
import com.tencent.bugly.Bugly;
import com.tencent.qcloud.timchat.utils.PushUtil;
import com.umeng.analytics.MobclickAgent;
import com.zego.livedemo5.ZegoApiManager;
import com.zego.livedemo5.floating.FloatingLayer;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * Most state is static, so it is shared by every caller through the class; instance state is
 * reached through getInstance after onCreate has stored _instance.
 */
public class MyApplication extends Application {

    private static final String TAG = "MyApplication";
    public static String CHANNEL_NAME; //获取渠道名称
    public static int VERSION_CODE;
    public static String VERSION_NAME;
    private static MyApplication _instance;
    public static Context applicationContext;
    public static LocHelper locHelper;
    private static TelephonyManager telMgr;
    private static ContentResolver contentResolver;
    /**
     * Kept in registration order, so the last element is treated as the top activity by
     * getTopActivityStance and by backgroundRunning.
     */
    private static List<Activity> activityList = new LinkedList<Activity>();
    private static boolean inGroupChatMode = false;
    /**
     * Stays false unless wtEnabled() finds the marker asset on API 19 or higher; it must be set
     * before the video SDK is configured.
     */
    public static boolean wtEnabled = false;

    private static final String SHUZILM_APIKEY = "SHUZILM_APIKEY_PLACEHOLDER";

    private static final String APPKEY_DENGTA = "DENGTA_APPKEY_PLACEHOLDER";//邓塔appkey

    /**
     * Heartbeat delay in milliseconds when no room, floating window or video room is active.
     */
    private static final int MESSAGE_HEART_BEAT_INTERVAL = 10 * 1000;
    /**
     * Shorter heartbeat delay in milliseconds used while a room is in use.
     */
    private static final int MESSAGE_HEART_BEAT_ROOM_INTERVAL = 3 * 1000;

    public static int flag = -1;
    public static int SpeedDatingState = 0;
    public static boolean hasHeartBeat = false;

    private RefWatcher refWatcher;
    private boolean existRoom = false;

    public boolean isShowSystemNotice = true;
    private String MIPUSH_APPID = "MIPUSH_APPID_PLACEHOLDER";
    private String MIPUSH_APPKEY = "MIPUSH_APPKEY_PLACEHOLDER";

    public static MyApplication getInstance() {
        return _instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.setDebug(false);
        L.writeLogs(false);
        // Secondary processes of the app fail this check and skip all setup, so static fields such
        // as applicationContext and telMgr stay null there.
        if (shouldInit()) {
            Log.e(TAG, "初始化 Application begin");
            _instance = this;
            applicationContext = this;
            MultiDex.install(this);
            // 初始化 SharedPreferences 工具类
            PreferenceManager.init(applicationContext);
            //获取版本信息
            VERSION_CODE = OtherUtils.getVersionCode(this);
            VERSION_NAME = OtherUtils.getVersionName(this);
            //获取渠道号
            String temp_channel_name = OtherUtils.readChannel(this);
            String dengta_channel = "";
            // A channel string such as "store:17" gives CHANNEL_NAME "store" and the analytics
            // channel "17". Plain "store" gives "store" and "0". With "a:b:c" only "a" and "b" are
            // used.
            String[] split = temp_channel_name.split(":");
            if (split.length > 1) {
                CHANNEL_NAME = split[0];
                dengta_channel = split[1];
            } else {
                CHANNEL_NAME = temp_channel_name;
                dengta_channel = "0";
            }

            //邓塔初始化
            UserAction.setAppkey(APPKEY_DENGTA);//设置注册用户Appkey,必须
            UserAction.initUserAction(applicationContext);//初始化SDK
            UserAction.setChannelID(dengta_channel);
            UserAction.setLogAble(false, false);

            // HttpDns must be initialised before the two OkHttp clients below, which use it as
            // their DNS resolver.
            HttpDns.getInstance().init(applicationContext);

            //umeng初始化
            MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, "UMENG_APPKEY_PLACEHOLDER", CHANNEL_NAME, MobclickAgent.EScenarioType.E_UM_NORMAL);
            MobclickAgent.startWithConfigure(config);
            telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            contentResolver = getContentResolver();

            //初始化图片加载控件
            ImageLoaderUtil.getInstance().init(this);
            OkHttpClient okHttpClientFresco = new OkHttpClient();
            // newBuilder copies the default client's settings and only swaps in HttpDns for
            // hostname lookups.
            okHttpClientFresco = okHttpClientFresco.newBuilder().dns(HttpDns.getInstance()).build();
            Set<RequestListener> listeners = new HashSet<>();
            listeners.add(new RequestLoggingListener());
            // 设置Fresco全局配置
            ImagePipelineConfig imagePipelineConfig = OkHttpImagePipelineConfigFactory.newBuilder(this, okHttpClientFresco).setDownsampleEnabled(true).setRequestListeners(listeners).build();
            Fresco.initialize(this, imagePipelineConfig);

            //初始化okhttp-utils框架
            OkHttpClient okHttpClient = new OkHttpClient.Builder().dns(HttpDns.getInstance()).connectTimeout(10000, TimeUnit.MILLISECONDS)
                    .readTimeout(10000, TimeUnit.MILLISECONDS).build();
            OkHttpUtils.initClient(okHttpClient);

            //百度定位初始化
            locHelper = new LocHelper();

            // Must run before setUseVideoCapture, which reads the wtEnabled flag that this call
            // sets.
            wtEnabled();
            ZegoApiManager.getInstance().setUseTestEvn(false);
            ZegoApiManager.getInstance().setUseVideoCapture(wtEnabled);
            ZegoApiManager.getInstance().initSDK();

            if (shouldInit()) {
                PushUtil.getInstance();
                Bugly.init(getApplicationContext(), "BUGLY_APPID_PLACEHOLDER", false);
            }

            // The NetworkCallback API used here is only called on API 24 and above; older devices
            // get no network-change handling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            // Both start as true, so a transport with no NetworkInfo (null) counts
                            // as connected. A device with no mobile network info therefore always
                            // passes the check below.
                            boolean isMobConnected = true;
                            boolean isWifiConnected = true;
                            if (mobNetInfo != null && !mobNetInfo.isConnected())
                                isMobConnected = false;
                            if (wifiNetInfo != null && !wifiNetInfo.isConnected())
                                isWifiConnected = false;
                            Log.w(TAG, "NetworkChange: onAvailable mob: " + isMobConnected + " wifi: " + isWifiConnected);
                            if (isMobConnected || isWifiConnected) {//网络监听
                                // Re-resolves the API and asset hosts after a network change, but
                                // only once HttpDns has finished its init.
                                if (HttpDns.getInstance().isInited()) {
                                    HttpDns.getInstance().getApiIp(0);
                                    HttpDns.getInstance().getAssetIp(0);
                                }
                                // Retries the user-info fetch if it had not succeeded before the
                                // network came back.
                                if (!UserHelper.getInstance().isZegoInitUserInfoSuccess()) {
                                    UserHelper.getInstance().getUserInfo();
                                }
                            }
                        }
                    });
                }
            }

            Main.init(applicationContext, SHUZILM_APIKEY);

            Log.e(TAG, "初始化 Application end");
        }
    }

    /**
     * 判断当前是否运行在主进程中
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // The pid and the process name must both match; the main process is the one named
            // exactly like the package.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public boolean getExistRoom() {
        // True while the flag is set or while any BaseRoomActivity is still registered, even if
        // the flag was cleared.
        return existRoom || hasRoomActivity();
    }

    public void addActivity(Activity activity) {
        if (activity != null) {
            activityList.add(activity);
            // Removing pending callbacks before posting keeps a single heartbeat chain. A delay of
            // 0 sends the first beat as soon as the room opens.
            if (activity instanceof BaseRoomActivity) {
                existRoom = true;
                handler.removeCallbacks(backgroundRunning);
                handler.postDelayed(backgroundRunning, 0);
                hasHeartBeat = true;
            }
        }
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            activityList.remove(activity);
            if (activity instanceof BaseRoomActivity) {
                existRoom = false;
                // If a floating window or video room is still active, the running chain is left
                // alone at the 3 second interval. Otherwise it restarts at 10 seconds.
                if (!RoomController.getInstance().isNeedFloat() && !RoomController.getInstance().isExistZegoRoom()) {
                    handler.removeCallbacks(backgroundRunning);
                    handler.postDelayed(backgroundRunning, MESSAGE_HEART_BEAT_INTERVAL);
                }
                hasHeartBeat = true;
            }
        }
    }

    public Activity getTopActivityStance() {
        // Returns null when no activity is registered.
        return activityList.size() > 0 ? activityList.get(activityList.size() - 1) : null;
    }

    public boolean hasRoomActivity() {
        boolean is_exist = false;
        for (int i = 0; i < activityList.size(); i++) {
            if (activityList.get(i) instanceof BaseRoomActivity) {
                is_exist = true;
                break;
            }
        }
        return is_exist;
    }

    public boolean hasActivity(String className) {
        boolean is_exist = false;
        for (int i = 0; i < activityList.size(); i++) {
            // Matches the simple class name ignoring case and stops at the first, oldest match;
            // hasActivity and getActivity use the same rule.
            if (activityList.get(i).getClass().getSimpleName().equalsIgnoreCase(className)) {
                is_exist = true;
                break;
            }
        }
        return is_exist;
    }

    public Activity getActivity(String className) {
        Activity activity = null;
        for (int i = 0; i < activityList.size(); i++) {
            if (activityList.get(i).getClass().getSimpleName().equalsIgnoreCase(className)) {
                activity = activityList.get(i);
                break;
            }
        }
        return activity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes in secondary dex files load
        // during the rest of startup.
        MultiDex.install(this);
    }

    /**
     * The finally block still flushes analytics and ends the process even if finishing an activity
     * throws.
     */
    public void exit() {
        try {
            for (Activity activity : activityList) {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MobclickAgent.onKillProcess(this);
            System.exit(0);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stops the heartbeat chain so no further beats are posted after termination.
        handler.removeCallbacks(backgroundRunning);
        hasHeartBeat = false;

        if (wtEnabled) {
            WTSDK.sdk.destroy();
        }

        if (locHelper != null) {
            locHelper.destroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    Handler handler = new Handler();
    Runnable backgroundRunning = new Runnable() {
        @Override
        public void run() {
            // With an empty activity list the runnable neither sends nor reschedules. The chain
            // then stays stopped until addActivity, removeActivity or postHeartBeat posts it
            // again.
            if (activityList != null && activityList.size() > 0) {
                if (!existRoom && !RoomController.getInstance().isNeedFloat() && !RoomController.getInstance().isExistZegoRoom()) {
                    // The next beat is scheduled before the request is sent, so a failing request
                    // does not break the chain.
                    handler.postDelayed(backgroundRunning, MESSAGE_HEART_BEAT_INTERVAL);
                } else {
                    handler.postDelayed(backgroundRunning, MESSAGE_HEART_BEAT_ROOM_INTERVAL);
                }
                hasHeartBeat = true;
                backgroundRunning();
            }
        }
    };

    private InputStream[] getAllCertification(Context context) {
        InputStream[] inputStreamList = null;
        try {
            // Opens every file under assets/certs and returns one open stream per file; the caller
            // is responsible for closing them. If an open throws, the array built so far is
            // returned with later slots null.
            String[] certificates = context.getAssets().list("certs");
            if (certificates != null) {
                inputStreamList = new InputStream[certificates.length];
                for (int i = 0; i < certificates.length; i++) {
                    String fileName = certificates[i];
                    InputStream bksFile = context.getAssets().open("certs/" + fileName);
                    inputStreamList[i] = bksFile;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStreamList;
    }

    public static String getSimSerialNumber() {
        String SimSerialNumber = "";
        // Returns an empty string when READ_PHONE_STATE is not granted or when the telephony
        // service reports no serial.
        if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            SimSerialNumber = telMgr.getSimSerialNumber();
            if (SimSerialNumber == null) {
                SimSerialNumber = "";
            }
        }
        return SimSerialNumber;
    }

    public static String getDeviceId_2() {
        String device_id;
        // Without READ_PHONE_STATE the id is an empty string rather than a UUID.
        if (ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            device_id = "";
        } else {
            String imei = telMgr.getDeviceId() == null ? "" : telMgr.getDeviceId();
            String androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
            // The high 64 bits are the Android ID's hash. The low 64 bits put the IMEI hash in the
            // upper 32 bits and OR in the SIM serial hash, so equal inputs always give the same
            // UUID string.
            UUID deviceUUID = new UUID(androidId.hashCode(), (((long) imei.hashCode() << 32)) | getSimSerialNumber().hashCode());
            device_id = deviceUUID.toString();
        }
        return device_id;
    }

    public void postHeartBeat() {
        handler.removeCallbacks(backgroundRunning);
        // Restarts the chain at the 3 second room interval, replacing any pending beat.
        handler.postDelayed(backgroundRunning, MESSAGE_HEART_BEAT_ROOM_INTERVAL);
        hasHeartBeat = true;
    }


    public void removeHeartBeat() {
        handler.removeCallbacks(backgroundRunning);
        hasHeartBeat = false;
    }

    private void backgroundRunning() {
        String url = "heart_beat";
        String room_url = "";
        // Room parameters are only added while the user is in a room, the video room exists and
        // the room is not closing.
        if (RoomController.getInstance().isRoomIn() && RoomController.getInstance().isExistZegoRoom() && !RoomController.getInstance().isClose()) {
            RoomManager roomManager = RoomController.getInstance().getRoomManager();
            if (roomManager != null) {
                // Yields a fragment like "&created_in=<room type>&created_in_id=<room
                // id>&created_in_action=<state>", which is appended to "heart_beat" before
                // ApiUtils builds the full URL.
                room_url += "&created_in=" + CreateInType.ROOM.getValue() + "&created_in_id=" + roomManager.getRoomId() + "&created_in_action=" + roomManager.getRoomStateType().getValue();
            }
            BaseRoomHelper baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
            if (baseRoomHelper != null) {
                int seat = baseRoomHelper.getSeat();
                // The seat is sent only when it is positive, and video=1 only while video is
                // playing.
                if (seat > 0) {
                    room_url += "&seat=" + seat;
                }
                boolean video = baseRoomHelper.isVideoPlaying();
                if (video) {
                    room_url += "&video=1";
                }
            }
        }

        // The fallback reports the top activity's context and assumes that activity is a
        // BaseActivity.
        if (room_url.isEmpty() && activityList != null && activityList.size() > 0) {
            BaseActivity baseActivity = (BaseActivity) activityList.get(activityList.size() - 1);
            room_url += "&created_in=" + baseActivity.getCreateIn() + "&created_in_id=" + baseActivity.getCreateInID() + "&created_in_action=" + baseActivity.getCreateInAction();
        }
        String url2 = ApiUtils.getApiUserInfo(url + room_url);
        Log.e(TAG, "backgroundRunning: " + url2);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url2, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e(TAG, "backgroundRunning: onResponse: " + response.toString());
                    // A reply with status "err" always shows err_msg as a toast. Only the
                    // "chat_stop" code, while a room is open and not already closing, also tears
                    // the room down.
                    if (response.has("status") && response.getString("status").equalsIgnoreCase("err")) {
                        String err_code = response.getString("err_code");
                        String err_msg = response.getString("err_msg");
                        ToastUtils.getInstance().showToast(applicationContext, err_msg, Toast.LENGTH_LONG).show();
                        if (err_code.equalsIgnoreCase("chat_stop") && (hasActivity(BaseRoomActivity.class.getSimpleName()) || RoomController.getInstance().isExistZegoRoom()) && !RoomController.getInstance().isClose()) {
                            // The floating window is closed first so it does not outlive the room
                            // being shut down.
                            if (RoomController.getInstance().isNeedFloat()) {
                                FloatingLayer.getInstance(applicationContext).close();
                                RoomController.getInstance().setNeedFloat(false);
                            }
                            // An anchor ends the whole live session, while any other user only has
                            // their own mic closed, using the stored user id.
                            if (RoomController.getInstance().isAnchor()) {
                                RoomController.getInstance().getBaseRoomHelper().endLive(true);
                            } else {
                                RoomController.getInstance().getBaseRoomHelper().closeUserMic(PreferenceManager.getInstance().getUserId());
                            }
                            // After the helper is closed, its activity is finished and the
                            // reference is cleared so the helper no longer holds it.
                            RoomController.getInstance().getBaseRoomHelper().onClose();
                            Activity activity = RoomController.getInstance().getBaseRoomHelper().getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                            RoomController.getInstance().getBaseRoomHelper().setActivity(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Uses a 5000 ms timeout with 3 retries and a backoff multiplier of 1.0, so every retry
        // uses the same timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    public boolean isInGroupChatMode() {
        return inGroupChatMode;
    }

    public void setInGroupChatMode(boolean groupChatMode) {
        inGroupChatMode = groupChatMode;
    }

    private void wtEnabled() {
        try {
            // Scans only the top level of the assets; the flag is set only when
            // component_wuta.json is found there.
            String[] list = MyApplication.applicationContext.getAssets().list("");
            if (list.length != 0) {
                for (String filename : list) {
                    if (filename.equalsIgnoreCase("component_wuta.json")) {
                        wtEnabled = Build.VERSION.SDK_INT >= 19;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RefWatcher getRefWatcher(Context context) {
        // The cast requires the application context to be this class; refWatcher is returned as it
        // stands.
        MyApplication application = (MyApplication) context.getApplicationContext();
        return application.refWatcher;
    }

}
