package com.pelvonor.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.pelvonor.common.permission.PermissionManager;
import com.renredex.imagepicker.AndroidImagePicker;

import java.io.File;
import java.io.IOException;

/**
 * Where the app keeps its files on storage, and the entry to the photo picker and the camera.
 * Every folder getter creates its folder when missing.
 */
public class AppHelper {

    private static final String ROOT_DIR = "chat";

    /**
     * The app's folder on external storage: images, videos, web downloads, packages, databases
     * and resources live under it.
     */
    public static String getLBRootCachePathDir() {
        return dir(new File(Environment.getExternalStorageDirectory(), ROOT_DIR));
    }

    /** Photos prepared for upload. */
    public static String getLBImgCachePathDir() {
        return subDir("img");
    }

    /** Recorded videos and their covers. */
    public static String getLBVideoCachePathDir() {
        return subDir("video");
    }

    /** Downloaded sounds and other web files. */
    public static String getLBWebCachePathDir() {
        return subDir("web");
    }

    /** Downloaded update packages. */
    public static String getLBApkCachePathDir() {
        return subDir("apk");
    }

    /** The chat store (Realm) and the legacy SQLite file. */
    public static String getDatabaseCachePathDir() {
        return subDir("database");
    }

    /** Unpacked room resources (gift effects and the like). */
    public static String getExternalResourceDir() {
        return subDir("resource");
    }

    /** Downloaded resource archives before unpacking. */
    public static String getExternalZipResourceDir() {
        return subDir("resource_zip");
    }

    /**
     * File name of the logged-in user's legacy SQLite database.
     */
    public static String getDatabaseName() {
        return "chat_" + PreferenceManager.getInstance().getUserId() + ".db";
    }

    /**
     * Full path of the logged-in user's legacy SQLite database.
     */
    public static String getDatabasePath() {
        return getDatabaseCachePathDir() + File.separator + getDatabaseName();
    }

    public static boolean hasPermission(Context context, String permission) {
        return PermissionManager.hasPermission(context, permission);
    }

    /**
     * Opens the picker for up to limit photos, with or without the camera entry and the private
     * photo entry; the picks go to listener.
     */
    public static void pickPhotos(Context context, int limit, boolean showCamera, boolean showPrivatePhoto, AndroidImagePicker.OnImagePickCompleteListener listener) {
        AndroidImagePicker picker = AndroidImagePicker.getInstance();
        picker.setSelectLimit(limit);
        picker.setShouldShowPrivatePhoto(showPrivatePhoto);
        picker.pickMulti((Activity) context, showCamera, listener);
    }

    /**
     * Starts the camera for a photo; the result comes back to activity under requestCode and the
     * photo's path from AndroidImagePicker.getCurrentPhotoPath().
     */
    public static void launchCamera(Activity activity, int requestCode) throws IOException {
        AndroidImagePicker.getInstance().takePicture(activity, requestCode);
    }

    private static String subDir(String name) {
        return dir(new File(getLBRootCachePathDir(), name));
    }

    private static String dir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
