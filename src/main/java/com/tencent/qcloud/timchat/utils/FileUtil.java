package com.tencent.qcloud.timchat.utils;

import android.content.Context;

import com.pelvonor.chat.MyApplication;

import java.io.File;

/**
 * Where chat files (downloaded voice, picture thumbnails) are cached: the app's external cache
 * folder, or its internal one when there is no external storage.
 */
public class FileUtil {

    /**
     * The cache folder's path; the folder is made if missing.
     */
    public static String getCache() {
        Context context = MyApplication.applicationContext;
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Path of a file of this name in the cache folder (the file need not exist).
     */
    public static String getCacheFilePath(String fileName) {
        return getCache() + File.separator + fileName;
    }
}
