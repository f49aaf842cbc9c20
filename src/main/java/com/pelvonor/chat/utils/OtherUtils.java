package com.pelvonor.chat.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvonor.chat.BuildConfig;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.common.util.NetworkUtil;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.common.util.string.HexDump;
import com.pelvonor.chat.common.util.string.MD5;
import com.pelvonor.common.image.ImageLoader;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.image.ImageSize;
import com.pelvonor.common.image.LoadImgListener;
import com.pelvonor.common.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Helpers used across the app: sizes, numbers and times as text, file URLs, image loading, the
 * soft keyboard, hashes, app and device facts.
 */
public class OtherUtils {

    private static final String TAG = "OtherUtils";

    /** The key of the manifest meta-data that names the distribution channel. */
    private static final String CHANNEL_META_KEY = "UMENG_CHANNEL";

    // ------------------------------------------------------------------ sizes

    /** Runs release once, when the given activity is destroyed. */
    public static void runOnDestroy(final Activity activity, final Runnable release) {
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity a) {
                if (a != activity) return;
                a.getApplication().unregisterActivityLifecycleCallbacks(this);
                release.run();
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        });
    }

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return ScreenUtil.getStatusBarHeight(context);
    }

    // ------------------------------------------------------------------ numbers and times as text

    /**
     * Groups the digits by thousands: 1234567 gives "1,234,567".
     */
    public static String format3Num(long num) {
        return new DecimalFormat(",##0").format(num);
    }

    /**
     * Two digits with a leading zero: 5 gives "05".
     */
    public static String format2Num(int num) {
        return String.format(Locale.US, "%02d", num);
    }

    /**
     * An amount given as text, grouped by thousands with at most two decimals ("1234.5" gives
     * "1,234.5"); empty gives "0", text that is not a number comes back unchanged.
     */
    public static String defaultformatMoney(String money) {
        if (TextUtils.isEmpty(money)) {
            return "0";
        }
        try {
            return new DecimalFormat(",##0.##").format(new BigDecimal(money.trim()));
        } catch (NumberFormatException e) {
            return money;
        }
    }

    /**
     * Seconds as "HH:mm:ss": 3725 gives "01:02:05".
     */
    public static String getTimeStr(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * Seconds as "mm:ss" (minutes go past 59 for long lengths): 125 gives "02:05".
     */
    public static String getTimeStr2(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String dateToDateHour(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * True in the daytime, from 6:00 to before 18:00 local time.
     */
    public static boolean getTimeState() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour < 18;
    }

    // ------------------------------------------------------------------ file URLs

    /**
     * The full URL of a file the server names by its path: the asset host (ApiUtils.getAssetHost)
     * joined with the path. A full URL (http, https, file, content...) comes back unchanged; null
     * gives "".
     */
    public static String getFileUrl(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        if (hasScheme(fileName)) {
            return fileName;
        }
        return join(ApiUtils.getAssetHost(), fileName);
    }

    /**
     * The full URL of an image file name; see getFileUrl.
     */
    public static String getFullImgFileNameUrl(String fileName) {
        return getFileUrl(fileName);
    }

    /**
     * The URL of a file on the file domain the server handed out (ApiUtils.getFileDomain), not
     * through the resolved asset host.
     */
    public static String getFileDomainUrl(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        if (hasScheme(fileName)) {
            return fileName;
        }
        return join(ApiUtils.getFileDomain(), fileName);
    }

    /**
     * What follows the host in a URL, without the leading slash:
     * "http://host:8080/a/b.png?x=1" gives "a/b.png?x=1". Text that is no URL comes back as it is.
     */
    public static String getUrlAfterHostName(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int slash = url.indexOf('/', scheme + 3);
        return slash < 0 ? "" : url.substring(slash + 1);
    }

    /**
     * URL of a smaller copy of a photo, sized for a grid of three across the screen by the file
     * store's image processing.
     */
    public static String getThumbFilename(String fileName) {
        String url = getFileUrl(fileName);
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        int width = Resources.getSystem().getDisplayMetrics().widthPixels / 3;
        return url + (url.contains("?") ? "&" : "?") + "x-oss-process=image/resize,m_lfit,w_" + width;
    }

    private static boolean hasScheme(String url) {
        return url.contains("://");
    }

    private static String join(String host, String path) {
        if (host == null) {
            host = "";
        }
        boolean hostSlash = host.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        if (hostSlash && pathSlash) {
            return host + path.substring(1);
        }
        if (!hostSlash && !pathSlash && !host.isEmpty()) {
            return host + "/" + path;
        }
        return host + path;
    }

    /**
     * A local path becomes a file URI and a server path the asset URL; URIs stay as they are.
     */
    private static String imageUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (hasScheme(url)) {
            return url;
        }
        if (url.startsWith("/") && new File(url).exists()) {
            return "file://" + url;
        }
        return getFileUrl(url);
    }

    // ------------------------------------------------------------------ images

    public static void displayImage(Context context, String url, ImageView imageView) {
        displayImage(context, url, imageView, 0);
    }

    /**
     * Shows the image at url (a server path, a URL or a local path) in imageView, with placeHolder
     * while it loads and when it fails.
     */
    public static void displayImage(Context context, String url, ImageView imageView, int placeHolder) {
        ImageLoader loader = new ImageLoader.Builder().url(imageUri(url)).imgView(imageView).placeHolder(placeHolder).build();
        ImageLoaderUtil.getInstance().loadImage(context, loader);
    }

    /**
     * Shows a drawable resource through the image loader.
     */
    public static void displayDrawable(Context context, ImageView imageView, int resId) {
        ImageLoader loader = new ImageLoader.Builder().url("drawable://" + resId).imgView(imageView).build();
        ImageLoaderUtil.getInstance().loadImage(context, loader);
    }

    /**
     * Loads the image at url without a view, at size when given, and reports to listener.
     */
    public static void loadImage(Context context, String url, ImageSize size, LoadImgListener listener) {
        ImageLoader loader = new ImageLoader.Builder().url(imageUri(url)).imageSize(size).loadImgListener(listener).build();
        ImageLoaderUtil.getInstance().loadImage(context, loader);
    }

    /**
     * Loads the image at url into imageView, with placeHolder, and reports to listener.
     */
    public static void loadImage2(Context context, String url, ImageView imageView, int placeHolder, LoadImgListener listener) {
        ImageLoader loader = new ImageLoader.Builder().url(imageUri(url)).imgView(imageView).placeHolder(placeHolder).loadImgListener(listener).build();
        ImageLoaderUtil.getInstance().loadImage(context, loader);
    }

    /**
     * Adds the bitmap to the device's pictures. True when it was saved.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        try {
            String title = "IMG_" + System.currentTimeMillis();
            return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title) != null;
        } catch (Exception e) {
            Log.e(TAG, "saveImageToGallery: " + e.getMessage());
            return false;
        }
    }

    // ------------------------------------------------------------------ views and screens

    /**
     * The activity behind a context, unwrapping context wrappers; null when there is none.
     */
    public static Activity scanForActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public static void hideSoftInputFromWindow(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view and opens the soft keyboard for it.
     */
    public static void showSoftInputFromWindow(View view) {
        if (view == null) {
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * A toast with an icon above the text.
     */
    public static void showToastwithPic(Context context, int resId, String text) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LinearLayout layout = new LinearLayout(appContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = dpToPx(16);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xCC000000);
        ImageView icon = new ImageView(appContext);
        icon.setImageResource(resId);
        layout.addView(icon);
        TextView textView = new TextView(appContext);
        textView.setText(text);
        textView.setTextColor(0xFFFFFFFF);
        textView.setPadding(0, dpToPx(8), 0, 0);
        layout.addView(textView);
        Toast toast = new Toast(appContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * True when the chat with uid is the screen on top.
     */
    public static boolean getTopActivityIsChating(long uid) {
        if (MyApplication.getInstance() == null) {
            return false;
        }
        Activity top = MyApplication.getInstance().getTopActivityStance();
        if (top == null || top.isFinishing() || !"ChatActivity".equals(top.getClass().getSimpleName())) {
            return false;
        }
        String identify = top.getIntent() != null ? top.getIntent().getStringExtra("identify") : null;
        return String.valueOf(uid).equals(identify);
    }

    // ------------------------------------------------------------------ other apps and the system

    /**
     * Opens a QQ chat with the account qq; a toast tells when QQ is not installed.
     */
    public static void openQQ(Context context, String qq) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.getInstance().showToast(context, "请先安装QQ");
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * Opens the installer for a downloaded package.
     */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "openFile: no installer for " + file);
        }
    }

    /**
     * True when the app's component className (an activity or alias) is switched off, either at
     * run time or, when never switched, by its manifest entry.
     */
    public static boolean isComponentDisEnabled(String className) {
        Context context = MyApplication.applicationContext;
        PackageManager pm = context.getPackageManager();
        ComponentName component = new ComponentName(context, className);
        int state = pm.getComponentEnabledSetting(component);
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            return true;
        }
        if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            return false;
        }
        try {
            ActivityInfo info = pm.getActivityInfo(component, PackageManager.GET_DISABLED_COMPONENTS);
            return !info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public static boolean existSD() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetAvailable(context);
    }

    /**
     * Deletes the folder and everything in it. True when it is gone.
     */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return true;
        }
        deleteRecursively(dir);
        return !dir.exists();
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    // ------------------------------------------------------------------ the app and the device

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return BuildConfig.VERSION_CODE;
        }
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : BuildConfig.VERSION_NAME;
        } catch (PackageManager.NameNotFoundException e) {
            return BuildConfig.VERSION_NAME;
        }
    }

    /**
     * The distribution channel: the manifest's UMENG_CHANNEL meta-data when there is one, else
     * the build's flavor. It may carry a Dengta channel after a colon ("name:12").
     */
    public static String readChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(CHANNEL_META_KEY) != null) {
                String channel = String.valueOf(metaData.get(CHANNEL_META_KEY));
                if (!TextUtils.isEmpty(channel)) {
                    return channel;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "readChannel: " + e.getMessage());
        }
        return BuildConfig.FLAVOR;
    }

    /**
     * An id of this device model and build that needs no permission: digits from the lengths of
     * the build fields, made into a UUID together with the serial number when it can be read.
     */
    public static String getPsuedoUniqueID() {
        String devIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        String serial;
        try {
            serial = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception e) {
            serial = "serial";
        }
        return new UUID(devIDShort.hashCode(), serial.hashCode()).toString();
    }

    // ------------------------------------------------------------------ hashes

    /**
     * MD5 of the text's UTF-8 bytes as 32 lower-case hex digits; null gives "".
     */
    public static String md5_code(String text) {
        if (text == null) {
            return "";
        }
        try {
            return MD5.getMD5(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 of the first 100 KB of the file (all of it when smaller) as 32 lower-case hex digits;
     * "" when it cannot be read.
     */
    public static String md5_file_100KB(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int remaining = 100 * 1024;
            int len;
            while (remaining > 0 && (len = in.read(buffer, 0, Math.min(buffer.length, remaining))) > 0) {
                digest.update(buffer, 0, len);
                remaining -= len;
            }
            return HexDump.toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.e(TAG, "md5_file_100KB " + file + ": " + e.getMessage());
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
