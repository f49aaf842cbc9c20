/*
 * Stores downloaded sounds as files in the app's root cache directory and finds them again. Each
 * file is named by OtherUtils.md5_code of its key, so any string maps to one fixed file name.
 * saveSound rewrites the file from the given stream and returns its absolute path. It returns null
 * when OtherUtils.existSD() is false or the write fails. getFileInputStream and getSound serve
 * only files whose last-modified time is less than EXPIRATION old. A stale or missing file yields
 * null, which leaves the caller to fetch the sound again.
 */
package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.utils.OtherUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Caches sounds on external storage, keyed by the MD5 of their URL.
 */
public class MusicCache {

    /**
     * Save sound to cache directory
     *
     * @param istream sound as InputStream
     * @param name
     */
    public static String saveSound(InputStream istream, String name) {
        String soundPath = null;

        // When this check fails, nothing is written and null is returned.
        if (OtherUtils.existSD()) {

            File cachePathDir = new File(AppHelper.getLBRootCachePathDir());
            if (!(cachePathDir.exists() && cachePathDir.isDirectory())) {
                // The mkdirs result is not checked. If it fails, createNewFile below throws
                // IOException and the method returns null.
                cachePathDir.mkdirs();
            }

            File sound = new File(cachePathDir + File.separator
                    + OtherUtils.md5_code(name));
            // Any earlier copy is deleted, so the write branch below normally runs. The else
            // branch is reached only if the delete failed, and it then returns the old file's
            // path.
            if (sound.exists()) {
                sound.delete();
            }
            if (!sound.exists()) {
                OutputStream fos = null;
                try {
                    sound.createNewFile();
                    BufferedInputStream bis = new BufferedInputStream(
                            istream);
                    fos = new BufferedOutputStream(
                            new FileOutputStream(sound), 1024 * 50);
                    byte[] buffer = new byte[1024 * 50];
                    int length = 0;
                    // read returns -1 at the end of the stream. The > 0 test also stops the loop
                    // on a zero-length read.
                    while ((length = bis.read(buffer)) > 0) {
                        fos.write(buffer, 0, length);
                    }
                    fos.flush();
                    fos.close();
                    soundPath = sound.getAbsolutePath();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // soundPath is set only after a full flush and close. Any IOException
                    // therefore leaves it null, and the partly written file is removed.
                    if (soundPath == null) {
                        sound.delete();
                    }
                }
            } else {// 存在文件
                soundPath = sound.getAbsolutePath();
            }
        }
        return soundPath;
    }

    // 1 day
    private static final long EXPIRATION = 24 * 60 * 60 * 1000;

    /**
     * Returns an open stream on the fresh cached file for soundUrl, or null when there is no SD,
     * no cache directory, or the file is stale or missing. The caller must close the stream.
     */
    public static InputStream getFileInputStream(String soundUrl) {
        InputStream is = null;

        if (OtherUtils.existSD()) {

            File cachePathDir = new File(AppHelper.getLBRootCachePathDir());
            if (!(cachePathDir.exists() && cachePathDir.isDirectory())) {
                return null;
            }

            File soundFile = new File(cachePathDir + File.separator
                    + OtherUtils.md5_code(soundUrl));
            // With EXPIRATION at 24*60*60*1000 = 86,400,000 ms, a file modified that long ago or
            // earlier counts as missing. It stays on disk until saveSound overwrites it.
            if (soundFile.exists()
                    && (System.currentTimeMillis() - soundFile.lastModified() < EXPIRATION)) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(soundFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // fis stays null if opening fails, so this returns null in that case too.
                return fis;
            }
        }
        return is;
    }

    /**
     * Returns the absolute path of the fresh cached file for soundUrl, or null. The same SD,
     * directory and age checks as getFileInputStream apply.
     */
    public static String getSound(String soundUrl) {

        String soundPath = null;
        if (OtherUtils.existSD()) {

            File cachePathDir = new File(AppHelper.getLBRootCachePathDir());
            if (cachePathDir.exists() && cachePathDir.isDirectory()) {
                File sound = new File(cachePathDir + File.separator
                        + OtherUtils.md5_code(soundUrl));
                if (sound.exists()
                        && (System.currentTimeMillis() - sound.lastModified() < EXPIRATION)) {

                    FileInputStream fis = null;
                    try {
                        // The file is opened and closed once, only to confirm it is readable. The
                        // path is kept only if the open succeeded.
                        fis = new FileInputStream(sound);
                        soundPath = sound.getAbsolutePath();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return soundPath;
    }
}
