/*
 * Applies video stickers through the SDK's shared instance. A sticker name maps to a directory in
 * the app's files area, and doSetSticker reads "<name>.json" from it and passes the text and
 * directory to the SDK. setSticker(gid, name) copies a missing sticker from the external resource
 * directory, downloading it first when absent; setSticker(name) only scans the existing "stickers"
 * directory. mStickers caches name-to-directory entries, and video_effect keeps a pending gift
 * sticker so that a download finishing later still applies it.
 */
package com.pelvonor.chat.modules.chatroom.module;

import android.app.Activity;
import android.widget.Toast;

import com.brivivo.demo.wutasdk.utils.D;
import com.brivivo.wutasdk.WTSDK;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.chatroom.helper.ResourceHelper;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class VideoEffectHelper {

    private Activity activity;
    /**
     * Keys are the names as given, and get is case-sensitive, while doCopySticker matches names
     * ignoring case.
     */
    private Map<String, File> mStickers = new HashMap<>();
    protected WTSDK mWTSDK = WTSDK.sdk;
    /**
     * Set by setSticker(gid, name) and cleared by setSticker(name), so a gift download that
     * finishes after a plain sticker choice does not override that choice.
     */
    private String video_effect = null;

    public VideoEffectHelper(Activity active) {
        this.activity = active;
    }

    private void copyStickersFromSDK(final String name) {
        try {
            // If the name is not already in the stickers directory, a resource download starts;
            // when it finishes the directory is scanned again but nothing is applied.
            if (!doCopySticker(name)) {
                ResourceHelper.getInstance().checkOneResourceFile("video_effect", new ResourceHelper.IDownloadRes() {
                    @Override
                    public void DownloadFinish() {
                        doCopySticker(name);
                    }

                    @Override
                    public void DownloadError() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers every entry of files/stickers in mStickers and reports whether any entry matches
     * name ignoring case; for example, name "Cat" with entry "cat" returns true but registers only
     * the key "cat".
     */
    private boolean doCopySticker(String name) {
        boolean exists = false;
        try {
            File dir = new File(activity.getFilesDir(), "stickers");
            if (dir.exists()) {
                String[] files = dir.list();
                // If list() returns null, the loop throws and the catch ends the scan with the
                // current result.
                for (String temp : files) {
                    String dname = "stickers/" + temp;
                    mStickers.put(temp, new File(activity.getFilesDir(), dname));
                    if (name.equalsIgnoreCase(temp)) {
                        exists = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    private void copyStickerFromSDK(final int gid, final String name) {
        try {
            // If the resource directory for this name is missing, the resource is fetched by gid
            // and the copy runs in the finish callback.
            final String stickers_dir = ResourceHelper.getTorvaLiaGifResDir(name);
            File dir = new File(stickers_dir);
            if (!dir.exists()) {
                ResourceHelper.getInstance().checkOneResourceFile(gid + "", new ResourceHelper.IDownloadRes() {
                    @Override
                    public void DownloadFinish() {
                        File dir = new File(stickers_dir);
                        if (dir.exists()) {
                            String dname = "stickers/" + name;
                            // The map entry points at the internal copy and is added before
                            // copying, so it stays registered even if some files fail to copy.
                            mStickers.put(name, new File(activity.getFilesDir(), dname));
                            //copy files from sdcard;
                            File sdir = new File(AppHelper.getExternalResourceDir() + File.separator + name);
                            // Every file in the external resource subfolder with this name is
                            // copied into files/stickers/<name>.
                            String[] files = sdir.list();
                            for (String temp : files) {
                                copySticker(name, dname, temp);
                            }
                            // Applied only if a gift sticker is still pending when the download
                            // finishes.
                            if (video_effect != null && !video_effect.trim().isEmpty())
                                doSetSticker(name);
                        }
                    }

                    @Override
                    public void DownloadError() {

                    }
                });
            } else {
                String dname = "stickers/" + name;
                mStickers.put(name, new File(activity.getFilesDir(), dname));
                //copy files from sdcard;
                File sdir = new File(AppHelper.getExternalResourceDir() + File.separator + name);
                String[] files = sdir.list();
                for (String temp : files) {
                    copySticker(name, dname, temp);
                }
                // When the resources are already present, the sticker is applied right away,
                // without checking video_effect.
                doSetSticker(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void copySticker(String sdname, String dname, String temp) {

        // mkdirs may fail; if the target still is not a directory, the copy is logged and skipped.
        File dir = new File(activity.getFilesDir(), dname);
        dir.mkdirs();
        if (!dir.isDirectory()) {
            D.e("copy failed!");
            return;
        }
        File ofile = new File(dir, temp);
        // Files already present are never copied again, so an existing copy is not refreshed.
        if (ofile.exists())
            return;
        boolean copied = false;
        FileInputStream is = null;
        FileOutputStream fos = null;
        try {
            is = new FileInputStream(AppHelper.getExternalResourceDir() + File.separator + sdname + "/" + temp);
            fos = new FileOutputStream(new File(dir, temp));
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            is.close();
            fos.flush();
            fos.close();
            copied = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
            closeQuietly(fos);
            // A partly written file is removed so that the next attempt copies it again instead of
            // skipping it as present.
            if (!copied && ofile.exists()) {
                ofile.delete();
            }
        }
    }

    public void setSticker(int gid, String name) {
        video_effect = name;
        // A cached name is applied at once; otherwise the copy path runs, which may apply the
        // sticker later.
        if (mStickers.get(name) == null) {
            copyStickerFromSDK(gid, name);
        } else {
            doSetSticker(name);
        }
    }

    public void setSticker(String name) {
        video_effect = null;
        if (name == null || name.trim().isEmpty()) {
            mWTSDK.setStickerEnable(false);
        } else {
            // && binds before ||, so a scan happens when the map is empty, or when the name is
            // unregistered and is not "meiyan_nothing". If the name is still unregistered after
            // the scan, a download tip is shown and the current sticker stays.
            if (mStickers.size() == 0 || mStickers.get(name) == null && !name.equalsIgnoreCase("meiyan_nothing")) {
                copyStickersFromSDK(name);
                if (mStickers.get(name) == null) {
                    ToastUtils.getInstance().showToast(activity, activity.getResources().getString(R.string.room_beauty_download_tips), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // An unregistered "meiyan_nothing" reaches doSetSticker with no directory, which turns
            // stickers off.
            doSetSticker(name);
        }
    }

    private void doSetSticker(String name) {
        File dir = mStickers.get(name);
        // Any name without a registered directory turns stickers off.
        if (dir == null) {
            mWTSDK.setStickerEnable(false);
        } else {
            File file = new File(dir, name + ".json");
            StringBuilder stringBuilder = new StringBuilder();
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(file);
                char[] buffer = new char[1024];
                int len;
                while ((len = fileReader.read(buffer)) > 0) {
                    stringBuilder.append(buffer, 0, len);
                }
                fileReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fileReader);
            }
            // Stickers are enabled even if reading fails; the SDK then receives whatever text was
            // read before the error, which may be empty.
            mWTSDK.setStickerEnable(true);
            mWTSDK.setSticker(stringBuilder.toString(), dir.getAbsolutePath());
        }
    }

    /**
     * Used after explicit close calls as well; a second close is allowed on streams, and any
     * IOException is printed and ignored.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
