package com.pelvonor.chat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.pelvonor.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: compressing photos for upload, rotating and storing video frames, and the
 * share thumbnail.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /** Size in KB the upload photos are compressed to when no size is given. */
    private static final int DEFAULT_MAX_SIZE_KB = 1024;

    /**
     * Writes the bitmap to outPath as a JPEG of at most maxSizeKB, lowering the quality in steps
     * of 10 until it fits (or the quality reaches 10).
     */
    public static void compressAndGenImage(Bitmap image, String outPath, int maxSizeKB) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, os);
        while (os.toByteArray().length / 1024 > maxSizeKB && quality > 10) {
            os.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        FileOutputStream fos = new FileOutputStream(outPath);
        try {
            fos.write(os.toByteArray());
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * Compresses the photo at imgPath into outPath (see above); with needsDelete the source is
     * deleted afterwards. outPath may be imgPath itself.
     */
    public static void compressAndGenImage(String imgPath, String outPath, int maxSizeKB, boolean needsDelete) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        if (bitmap == null) {
            throw new IOException("cannot decode " + imgPath);
        }
        compressAndGenImage(bitmap, outPath, maxSizeKB);
        bitmap.recycle();
        if (needsDelete && !new File(imgPath).getAbsolutePath().equals(new File(outPath).getAbsolutePath())) {
            new File(imgPath).delete();
        }
    }

    public static void compressAndGenImage(String imgPath, String outPath, boolean needsDelete) throws IOException {
        compressAndGenImage(imgPath, outPath, DEFAULT_MAX_SIZE_KB, needsDelete);
    }

    /**
     * A new bitmap turned by degrees clockwise.
     */
    public static Bitmap photoRotation(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return rotated == bitmap ? bitmap.copy(bitmap.getConfig(), false) : rotated;
    }

    /**
     * Writes the bitmap to path as a JPEG; on failure nothing (or an empty file) is left there.
     */
    public static void storeImage(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "storeImage " + path + ": " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The bitmap as PNG bytes; with needRecycle the bitmap is recycled afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
