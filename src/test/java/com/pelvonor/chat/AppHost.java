package com.pelvonor.chat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.modules.PhoneLoginActivity;
import com.pelvonor.chat.modules.SplashActivity;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.stub.backend.StandInBackend;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app in its host: the real MyApplication that Robolectric built, the stand-in backend and its
 * chat broker on this machine, and the app pointed at them through its own domain setting (HttpDns
 * has no host set). Screens are followed as the app starts them.
 */
public final class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInBackend backend;

    private AppHost() throws Exception {
        backend = StandInBackend.start();
        PreferenceManager.getInstance().setDomain(backend.baseUrl());
        PreferenceManager.getInstance().setOssEndpoint(backend.baseUrl());
        // Robolectric binds a service only to a binder named for it: give it MqttService's own.
        MqttService mqttService = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                mqttService.onBind(new Intent(app, MqttService.class)));
        // the permissions a person grants when the app asks
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        // a device has its ANDROID_ID (the login requests sign with it); Robolectric leaves it unset
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4a60");
    }

    public static AppHost start() throws Exception {
        return new AppHost();
    }

    /** Launches SplashActivity and returns the screen it goes on to, launched in turn. */
    public Activity launch() throws Exception {
        // LoginActivity's background runs an endless animation (an AnimationSet holding an INFINITE
        // TranslateAnimation): an unpaused Choreographer runs its frames one after another within a
        // single idle, which then never returns. Paused, a frame comes as the clock goes on (waitFor).
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)).setup();
        return follow(Activity.class);
    }

    /** Waits until the app starts a screen of this kind (others it starts meanwhile are passed by) and launches it. */
    public <T extends Activity> T follow(Class<T> kind) throws Exception {
        final Class<?>[] screen = new Class<?>[1];
        final Intent[] next = new Intent[1];
        waitFor("a " + kind.getSimpleName() + " to be started", () -> {
            for (Intent started = shadowOf(app).getNextStartedActivity(); started != null;
                    started = shadowOf(app).getNextStartedActivity()) {
                try {
                    Class<?> c = Class.forName(started.getComponent().getClassName());
                    if (kind.isAssignableFrom(c)) {
                        screen[0] = c;
                        next[0] = started;
                        return true;
                    }
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            return false;
        }, 20000);
        return kind.cast(Robolectric.buildActivity(screen[0].asSubclass(Activity.class), next[0]).setup().get());
    }

    /** Runs the main looper, its clock going on with the real one, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper until its clock has gone on this many milliseconds. */
    public static void pass(long millis) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + millis;
        waitFor(millis + " ms", () -> SystemClock.uptimeMillis() >= end, millis * 4 + 10000);
    }

    /** From SplashActivity, a phone login with the code the stand-in sent, as a person taps it; returns the main screen. */
    public MainActivity loginByPhone(String phone) throws Exception {
        Activity login = launch();
        login.findViewById(R.id.btn_phone).performClick();
        Activity phoneLogin = follow(PhoneLoginActivity.class);
        ((EditText) phoneLogin.findViewById(R.id.et_phoneNum)).setText(phone);
        phoneLogin.findViewById(R.id.tv_get_code).performClick();
        waitFor("the SMS code", () -> backend.sentCode(phone) != null, 30000);
        ((EditText) phoneLogin.findViewById(R.id.et_code)).setText(backend.sentCode(phone));
        phoneLogin.findViewById(R.id.tv_phoneLogin_sure).performClick();
        return follow(MainActivity.class);
    }

    /** Asks the stand-in for an SMS code as PhoneLoginActivity does, and returns the code it sent. */
    public String requestSmsCode(String phone) throws Exception {
        long time = System.currentTimeMillis() / 1000;
        get("/user/sms?type=login&phone=" + phone + "&time=" + time + "&key=" + md5("SMS_SIGN_SALT" + phone + time));
        return backend.sentCode(phone);
    }

    /** Another user on another device: logs in over HTTP and returns the login answer (uid, token). */
    public JSONObject otherUser(String phone) throws Exception {
        String code = requestSmsCode(phone);
        return get("/user/login?type=phone&gender=2&phone=" + phone + "&ext_token=" + code);
    }

    /** That user's chat client: connected with the chat_server_data the API hands out to the user. */
    public MqttClient chatClientOf(JSONObject login) throws Exception {
        JSONObject server = get("/user/info?infos=chat_server_data&_uid=" + login.getString("uid")
                + "&token=" + login.getString("token")).getJSONObject("chat_server_data");
        MqttClient client = new MqttClient("tcp://" + server.getString("server"), server.getString("client_id"),
                new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(server.getString("username"));
        options.setPassword(server.getString("password").toCharArray());
        client.connect(options);
        return client;
    }

    /** A request of another user's client (its login answer) to the stand-in backend. */
    public JSONObject api(JSONObject user, String pathAndQuery) throws Exception {
        return get(pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "_uid=" + user.getString("uid")
                + "&token=" + user.getString("token"));
    }

    private JSONObject get(String pathAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + pathAndQuery).openConnection();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The row of a list that shows this text, or null. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** True when a shown TextView under root holds this text. */
    public static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The app's own logged-in user as api() takes one (its uid and token). */
    public JSONObject appUser() {
        JSONObject user = new JSONObject();
        user.put("uid", String.valueOf(PreferenceManager.getInstance().getUserId()));
        user.put("token", PreferenceManager.getInstance().getUserToken());
        return user;
    }

    /** The shown view under root whose text is this text (a dialog's menu entry, a page's row), or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view showing this text in a dialog that is shown (the newest first), or null. */
    public static View inDialogs(String text) {
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        Collections.reverse(dialogs);
        for (Dialog dialog : dialogs) {
            View found = dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
