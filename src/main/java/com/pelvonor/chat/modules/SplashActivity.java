/*
 * Runs the launch screen. onCreate picks the splash image, opens the per-user Realm database and
 * starts the SQLite migration when a user id is stored and storage access is available, and fires
 * a background config request whose results go into preferences. The first onResume queues a
 * message one second later. MyHandler then re-polls every second while migrateDBFromSqlite reports
 * a migration, and finally routes to MainActivity or LoginActivity and finishes.
 * migrateDBFromSqlite is shared by onCreate, the permission callback and the handler, so it must
 * be created in onCreate before any of them use it.
 */
package com.pelvonor.chat.modules;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.db.MigrateDBFromSqlite;
import com.pelvonor.chat.db.Migration;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.SysConfig;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.db.RealmManager;
import com.pelvonor.common.http.HttpDns;
import com.pelvonor.common.log.Log;

import java.io.File;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    public static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Delay before the first routing check, and the interval between re-checks while the migration
     * runs.
     */
    private static final long SPLASH_DELAY_MILLIS = 1000;
    private static final int MESSAGE_WHAT_LOCATION_TO_MAIN = 0;
    /**
     * Created when the activity is constructed, on the main thread, so with no explicit looper it
     * delivers messages on the UI thread.
     */
    private MyHandler handler = new MyHandler();

    /**
     * Makes the setup in onCreate run once per instance; a repeat call finishes instead of
     * rebuilding the screen.
     */
    private boolean onCreate = true;
    /**
     * Ensures only the first onResume schedules navigation, so returning to the screen does not
     * queue a second routing message.
     */
    private boolean onResume = true;
    private ImageView imageView_splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.w(TAG, "onCreate: ");
        if (onCreate) {
            onCreate = false;
            BuriedPointHelper.doBuriedPoint("1");
            MyApplication.flag = 0;
            super.onCreate(savedInstanceState);

            // If another activity already roots this task, the splash closes at once so the
            // existing task is shown and none of the setup below runs.
            if (!isTaskRoot()) {
                finish();
            } else {
                hideStatusBar();
                setContentView(R.layout.splash_activity);

                // On re-creation from saved state the old intent is replaced by an empty one, so
                // the handler does not forward stale "identify"/"type" extras to MainActivity.
                if (savedInstanceState != null) {
                    setIntent(new Intent());
                }
                imageView_splash = (ImageView) findViewById(R.id.iv_pic);

                // Only when the two name resources differ is a bundled image chosen, based on
                // whether the alias component is disabled; setSplashImage below may still replace
                // it with a downloaded file.
                if (!getResources().getString(R.string.application_name).equals(getResources().getString(R.string.app_name))) {
                    if (OtherUtils.isComponentDisEnabled("com.pelvonor.chat.AliasSplashActivity1")) {
                        imageView_splash.setImageResource(R.drawable.beginpage_pic);
                    } else {
                        imageView_splash.setImageResource(R.drawable.bg);
                    }
                }

                // Every channel sets the splash image; channels outside the listed group also bump
                // the splash-ad show counter first.
                switch (MyApplication.CHANNEL_NAME) {
                    case "qq":
                    case "vivo":
                    case "oppo":
                    case "huawei":
                    case "test":
                    case "dev":
                    case "yaoqing":
                        setSplashImage();
                        break;
                    default:
                        PreferenceManager.getInstance().addSplashAdBgShowNum();
                        setSplashImage();

                        break;
                }

                // Built before the user check because the handler calls isMigrateDB() on it even
                // when no user is logged in.
                migrateDBFromSqlite = new MigrateDBFromSqlite();
                // A positive stored user id means a previous login; the database is opened only
                // then.
                if (PreferenceManager.getInstance().getUserId() > 0) {
                    boolean canInitDB = true;
                    // From API 23 storage access is a runtime permission; if permissionCheck does
                    // not grant it now, opening the database is left to onRequestPermissionsResult
                    // under request code 1.
                    if (Build.VERSION.SDK_INT >= 23) {
                        String[] permissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (!permissionCheck(permissions, 1)) {
                            canInitDB = false;
                        }
                    }
                    if (canInitDB) {
                        // The database file is named per user, e.g. user id 42 gives
                        // "chat_42.realm" in the cache directory. It is opened before migrateDB()
                        // so the migration has a target.
                        RealmManager.init(MyApplication.applicationContext, "chat_" + PreferenceManager.getInstance().getUserId() + ".realm", AppHelper.getDatabaseCachePathDir(), new Migration());
                        migrateDBFromSqlite.migrateDB();
                    }
                }

                PreferenceManager.getInstance().setDisplayConfigIndexMenu(false);

                UserHelper.initSettingInfo();
                // Asynchronous; navigation does not wait for this response.
                sys_config();
            }
        } else {
            finish();
        }
    }

    /**
     * Null until onCreate runs the full setup path.
     */
    private MigrateDBFromSqlite migrateDBFromSqlite;

    /**
     * Uses only the file name of the stored path and looks for it in the external resource
     * directory; e.g. a stored "/a/b/s.png" becomes "<resource dir>/s.png". If that file is
     * absent, the current image stays.
     */
    private void setSplashImage() {
        if (PreferenceManager.getInstance().getSplashImage() != null) {
            String file_name = new File(PreferenceManager.getInstance().getSplashImage()).getAbsoluteFile().getName();
            String file_path = AppHelper.getExternalResourceDir() + File.separator + file_name;
            File file = new File(file_path);
            if (file.exists()) {
                try {
                    imageView_splash.setImageURI(Uri.fromFile(file));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean all_granted = true;
        switch (requestCode) {
            case 1:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        int toastTip = 0;
                        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                            all_granted = false;
                            toastTip = R.string.no_write_external_storate;
                        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                            all_granted = false;
                            toastTip = R.string.no_write_external_storate;
                        }
                        if (toastTip != 0) {
                            Toast.makeText(SplashActivity.this, toastTip, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
        if (all_granted) {
            RealmManager.init(MyApplication.applicationContext, "chat_" + PreferenceManager.getInstance().getUserId() + ".realm", AppHelper.getDatabaseCachePathDir(), new Migration());
            migrateDBFromSqlite.migrateDB();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(TAG, "onResume: ");
        if (onResume) {
            onResume = false;
            // Routing starts one second after the first resume; the delay gives the migration
            // started in onCreate time to begin.
            handler.sendEmptyMessageDelayed(MESSAGE_WHAT_LOCATION_TO_MAIN, SPLASH_DELAY_MILLIS);
        }
    }


    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_WHAT_LOCATION_TO_MAIN:
                    // Wait until the database migration has finished
                    if (migrateDBFromSqlite.isMigrateDB()) {
                        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_LOCATION_TO_MAIN, SPLASH_DELAY_MILLIS);
                        break;
                    }

                    // Both a stored user id and a gender above zero are needed for the main
                    // screen; otherwise the login screen opens after logging buried point "2".
                    if (PreferenceManager.getInstance().getUserId() > 0 && PreferenceManager.getInstance().getUserGender() > 0) {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        // Passes through the target from the launching intent, which onNewIntent
                        // keeps up to date.
                        if (getIntent() != null && getIntent().hasExtra("identify")) {
                            intent.putExtra("identify", getIntent().getStringExtra("identify"));
                            intent.putExtra("type", getIntent().getSerializableExtra("type"));
                        }
                        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and
                        // removes anything above it, instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        BuriedPointHelper.doBuriedPoint("2");
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    // Runs on both routes; the finish override below suppresses the exit
                    // animation.
                    SplashActivity.this.finish();
                    break;
            }
        }
    }

    public void sys_config() {
        // Pipe-separated list of response sections the server should include; each one maps to a
        // User getter read below.
        String params = "sys_config|domain|file_domain|live_list_config|display_config|white_domain";
        String url = ApiUtils.getApiUserInfo(params);
        Log.w(TAG, "sys_config: url: " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Parsed with fastjson into User. The domains go into the HttpDns static
                    // fields for this process and into preferences for later launches.
                    User user = JSON.parseObject(jsonObject.toString(), User.class);
                    HttpDns.DOMAIN = user.getDomain();
                    HttpDns.FILE_DOMAIN = user.getFile_domain();
                    PreferenceManager.getInstance().setDomain(user.getDomain());
                    PreferenceManager.getInstance().setFileDomain(user.getFile_domain());

                    SysConfig sys_config = user.getSys_config();
                    if (sys_config != null) {
                        Log.e(TAG, "sys_config: " + sys_config.toString());
                        PreferenceManager.getInstance().setFirstMenu(sys_config.getFirst_menu());
                        PreferenceManager.getInstance().setShowLiveGirlLevel(sys_config.getShow_live_girl_level());
                        PreferenceManager.getInstance().setShowDatingGirlLevel(sys_config.getShow_dating_girl_level());
                        PreferenceManager.getInstance().setShowChatPrice(sys_config.getShow_chat_price());
                        PreferenceManager.getInstance().setShowDatingPrice(sys_config.getShow_dating_price());
                        PreferenceManager.getInstance().setShowGirlIncome(sys_config.getShow_girl_income());
                        // A non-empty copy_text from the server is put on the clipboard.
                        if (!TextUtils.isEmpty(sys_config.getCopy_text())) {
                            OtherUtils.copyToClipboard(MyApplication.applicationContext, sys_config.getCopy_text());
                        }
                    }
                    if (user.getLive_list_config() != null) {
                        PreferenceManager.getInstance().setLiveListConfig(user.getLive_list_config());
                    }
                    if (user.getWhite_domain() != null) {
                        PreferenceManager.getInstance().setWhiteDomain(user.getWhite_domain());
                    }
                    if (user.getDisplay_config() != null) {
                        if (user.getDisplay_config().getIndex() != null) {
                            if (user.getDisplay_config().getIndex().getMenu() != null) {
                                // The first menu entry is stored as the index menu and the whole
                                // menu object as its label.
                                PreferenceManager.getInstance().setIndexMenu(user.getDisplay_config().getIndex().getMenu().getFirst());
                                PreferenceManager.getInstance().setIndexMenuLabel(user.getDisplay_config().getIndex().getMenu());
                            }
                            if (user.getDisplay_config().getIndex().getDating() != null) {
                                // Stores the raw JSON text of display_config.index.dating instead
                                // of the mapped object; the typed null check above makes sure the
                                // key exists before getJSONObject reads it.
                                PreferenceManager.getInstance().setIndexDating(jsonObject.getJSONObject("display_config").getJSONObject("index").get("dating").toString());
                            }
                        }
                        if (user.getDisplay_config().getRoom() != null && user.getDisplay_config().getRoom().getEnter_cover() != null) {
                            PreferenceManager.getInstance().setRoomEnterCover(user.getDisplay_config().getRoom().getEnter_cover());
                        }
                        if (user.getDisplay_config().getNear() != null) {
                            // Same approach as dating: the raw "near" JSON text is saved.
                            PreferenceManager.getInstance().setNearMenu(jsonObject.getJSONObject("display_config").get("near").toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures are only logged; the app carries on with whatever domains and settings
                // are already stored.
                volleyError.printStackTrace();
            }
        });
        // 5-second initial timeout with up to three retries, using Volley's backoff multiplier of
        // 1.0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.w(TAG, "onNewIntent: ");
        super.onNewIntent(intent);
        // Keeps the newest intent so the handler forwards its extras rather than those of the
        // original launch.
        setIntent(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every finish, including the early exits in onCreate, so the splash closes
        // with no transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        Log.w(TAG, "onDestroy: ");
        // Removes pending routing messages so the handler does not start another screen after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
