package com.pelvonor.chat.utils;

import android.graphics.Bitmap;

import com.pelvonor.common.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the upload tasks and the cache cleaning.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * The extension of a file name or path, without the dot, lower-case; "" when it has none.
     */
    public static String getExtension(String filename) {
        if (filename == null) {
            return "";
        }
        String name = new File(filename).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase();
    }

    /**
     * Copies src to dest byte for byte. True when the copy completed.
     */
    public static boolean copyFile(String src, String dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile " + src + " -> " + dest + ": " + e.getMessage());
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Writes the bitmap to path as a PNG. True when written.
     */
    public static boolean saveBitToLocal(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitToLocal " + path + ": " + e.getMessage());
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Deletes every file under file (or file itself when it is a file) and leaves the folders.
     */
    public static void deleteFileNoDirectory(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileNoDirectory(child);
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
