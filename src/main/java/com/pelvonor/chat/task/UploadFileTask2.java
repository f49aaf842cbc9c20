/*
 * Stages images, a bitmap or local files under per-user cache paths with names built from their
 * content, then hands the staged list to UploadFilesTaskManager for upload. doInBackground first
 * runs saveLocalFile, which fills dest_files from whichever source the constructor set. It then
 * turns each staged entry into an UploadFile holding its path and name. A callback passed to
 * execute is required: without one the task returns "failure" and onPostExecute shows a toast. If
 * staging throws, the callback gets onFailure(0,0,0) instead of the manager being called.
 */
package com.pelvonor.chat.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.utils.FileUtils;
import com.pelvonor.chat.utils.ImageUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFileTask2 extends AsyncTask<IUploadCallback, Integer, String> {

    /**
     * Source paths given to the String constructors, which saveLocalFile moves or copies into the
     * cache.
     */
    private List<String> localFileItems = new ArrayList<String>();
    /**
     * Staged results in processing order: image items first, then the bitmap, then local files.
     * Each path is the full destination and each name is the relative "user/<id>/..." name.
     */
    private ArrayList<ImageItem> dest_files = new ArrayList<ImageItem>();
    private Bitmap imgBit;
    private List<ImageItem> imgItems;
    /**
     * True by default: local files are moved with renameTo, so the source path no longer holds
     * them; false copies instead.
     */
    private boolean need_delete = true;

    public UploadFileTask2(Bitmap bmp) {
        this.imgBit = bmp;
    }

    public UploadFileTask2(String fileItem) {
        localFileItems.add(fileItem);
    }

    public UploadFileTask2(String fileItem,boolean need_delete) {
        localFileItems.add(fileItem);
        this.need_delete = need_delete;
    }

    public UploadFileTask2(List<ImageItem> imgItems) {
        this.imgItems = imgItems;
    }

    @Override
    protected void onPostExecute(String result) {
        // Only the "failure" sentinel reacts here; the normal path returns null and shows nothing.
        if ("failure".equals(result)) {
            ToastUtils.getInstance().showToast(MyApplication.applicationContext, "上传失败");
        }
    }

    @Override
    protected String doInBackground(IUploadCallback... params) {
        try {
            boolean result = saveLocalFile();
            if (result) {
                ArrayList<UploadFile> files = new ArrayList<UploadFile>();
                for (int i = 0; i < dest_files.size(); i++) {
                    UploadFile uploadFileItem = new UploadFile();
                    uploadFileItem.setFile_path(dest_files.get(i).path);
                    uploadFileItem.setFile_name(dest_files.get(i).name);
                    files.add(uploadFileItem);
                }
                // The manager both stores the records and starts the batch upload; a missing or
                // null callback counts as failure, and no upload starts.
                if (params.length > 0 && params[0] != null) {
                    UploadFilesTaskManager.getInstance().addFiles(files,params[0]);
                } else return "failure";
            }else {
                // Staging failed, so nothing was queued and the caller learns of it only through
                // this callback.
                if (params.length > 0 && params[0] != null) {
                    params[0].onFailure(0,0,0);
                }else return "failure";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "failure";
        }
        return null;
    }

    /**
     * Returns false on any exception; dest_files may then hold the entries staged before it, but
     * doInBackground ignores them in that case.
     */
    private boolean saveLocalFile() {
        try {

            if (imgItems != null && imgItems.size() > 0) {
                for (int i = 0; i < imgItems.size(); i++) {
                    String file_name = getFileName(imgItems.get(i).path);
                    // The per-user folder must exist because file_name itself starts with
                    // "user/<id>/", so the destination lands inside it.
                    String tempFolder = AppHelper.getLBImgCachePathDir() + File.separator + getTempFolder();
                    File file = new File(tempFolder);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String dest_file = AppHelper.getLBImgCachePathDir() + File.separator + file_name;
                    // Sources over 1 MiB (1,048,576 bytes) are compressed into the destination;
                    // smaller ones are copied unchanged.
                    if (getFileSize(imgItems.get(i).path) > 1024 * 1024) {
                        ImageUtils.compressAndGenImage(imgItems.get(i).path, dest_file, false);
                    } else {
                        FileUtils.copyFile(imgItems.get(i).path, dest_file);
                    }
                    dest_files.add(new ImageItem(dest_file, file_name, 0));
                }
            }
            if (imgBit != null) {
                // Bitmap names come from bmp.toString(), not from the pixel data.
                String file_name = getFileName(imgBit);
                String tempFolder = AppHelper.getLBImgCachePathDir() + File.separator + getTempFolder();
                File file = new File(tempFolder);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String file_path = AppHelper.getLBImgCachePathDir() + File.separator + file_name;
                // The bitmap is written first, then recompressed in place only if the written file
                // exceeds 1 MiB.
                FileUtils.saveBitToLocal(imgBit, file_path);
                if (getFileSize(file_path) > 1024 * 1024) {
                    ImageUtils.compressAndGenImage(file_path, file_path, false);
                }
                dest_files.add(new ImageItem(file_path, file_name, 0));
            }
            if (localFileItems != null && localFileItems.size() > 0) {
                for (int i = 0; i < localFileItems.size(); i++) {
                    String file_name = getFileName(localFileItems.get(i));
                    String ext = FileUtils.getExtension(localFileItems.get(i));
                    String tempFolder = AppHelper.getLBImgCachePathDir() + File.separator + getTempFolder();
                    File file = new File(tempFolder);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String file_path = AppHelper.getLBImgCachePathDir() + File.separator + file_name;
                    // An "mp4" extension, in any case, sends the file to the video cache
                    // directory; every other extension stays in the image cache directory.
                    if (ext != null && ext.toLowerCase().equals("mp4")) {
                        String tempFolderVideo = AppHelper.getLBVideoCachePathDir() + File.separator + getTempFolder();
                        File fileVideo = new File(tempFolderVideo);
                        if (!fileVideo.exists()) {
                            fileVideo.mkdirs();
                        }
                        file_path = AppHelper.getLBVideoCachePathDir() + File.separator + file_name;
                    }
                    if (need_delete){
                        new File(localFileItems.get(i)).renameTo(new File(file_path));
                    }else {
                        FileUtils.copyFile(localFileItems.get(i), file_path);
                    }
                    dest_files.add(new ImageItem(file_path, file_name, 0));
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Builds "user/<userId>/<ext>_<length>_<md5_file_100KB>.<ext>". For example, a 2048-byte
     * "a.jpg" gives "user/42/jpg_2048_<hash>.jpg", while a file with no extension gets the
     * "unknown_" prefix and no suffix. Two files with equal length and equal hash therefore map to
     * one destination.
     */
    public static String getFileName(String fileItem) {
        File file = new File(fileItem);
        String ext = FileUtils.getExtension(file.getName());
        String file_name = null;
        if (ext == null || ext.isEmpty()) {
            ext = "unknown";
            file_name = getTempFolder() + File.separator + ext + "_" + file.length() + "_"
                    + OtherUtils.md5_file_100KB(file);
        } else {
            file_name = getTempFolder() + File.separator + ext + "_" + file.length() + "_"
                    + OtherUtils.md5_file_100KB(file) + "." + ext;
        }
        return file_name;
    }

    /**
     * Every bitmap name starts with "png_", followed by the length of toString() and md5_code of
     * that same string.
     */
    private static String getFileName(Bitmap bmp) {
        return getTempFolder() + File.separator + "png_" + bmp.toString().length()
                + "_" + OtherUtils.md5_code(bmp.toString());
    }


    /**
     * File.length() returns 0 for a missing path, so a missing source counts as small and goes to
     * the copy branch.
     */
    private static long getFileSize(String filePath) {
        File file = new File(filePath);
        return file.length();
    }

    /**
     * The relative folder "user/<userId>" is shared by all three sources and is also embedded in
     * every generated file name.
     */
    private static String getTempFolder() {
        return "user" + "/" + PreferenceManager.getInstance().getUserId();
    }
}
