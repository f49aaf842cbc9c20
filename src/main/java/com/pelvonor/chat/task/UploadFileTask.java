/*
 * Copies, moves or compresses picked images, a bitmap or local files into per-user cache folders
 * in the background. On the main thread it then hands the resulting paths to
 * UploadFilesTaskManager. doInBackground runs saveLocalFile and then up to two Runnables passed to
 * execute. onPostExecute turns dest_files into UploadFile records only when every save succeeded.
 * Destination names are built from extension, size and hash, so files that match on all three map
 * to one cached path.
 */
package com.pelvonor.chat.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.utils.FileUtils;
import com.pelvonor.chat.utils.ImageUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFileTask extends AsyncTask<Runnable, Integer, String> {
    private Bitmap imgBit;
    private List<String> localFileItems = new ArrayList<>();
    private List<ImageItem> imgItems;
    /**
     * Output of saveLocalFile: one entry per saved file with its cache path and relative name,
     * read by onPostExecute.
     */
    private ArrayList<ImageItem> dest_files = new ArrayList<>();
    private Context context;
    private boolean isSuccess;

    /**
     * Defaults to true, so the two-argument path constructor also moves the file rather than
     * copying it.
     */
    private boolean need_delete = true;

    //need_delete 为 true 时移动原文件，否则复制
    public UploadFileTask(Context context, String filepath, boolean need_delete){
        localFileItems.add(filepath);
        this.context = context;
        this.need_delete = need_delete;
    }

    public UploadFileTask(Context context, Bitmap imgBit){
        this.imgBit = imgBit;
        this.context = context;
    }
    public UploadFileTask(Context context, String filepath){
        localFileItems.add(filepath);
        this.context = context;
    }

    public UploadFileTask(Context context, List<ImageItem> imgItems){
        this.imgItems = imgItems;
        this.context = context;
    }

    @Override
    protected void onPostExecute(String results) {
        // isSuccess is set only if saveLocalFile finishes without an exception. Otherwise nothing
        // is queued, even files already written, and the user is told the upload failed.
        if(isSuccess) {


            ArrayList<UploadFile> files = new ArrayList<>();
            for(int i=0;i<dest_files.size(); i++) {
                UploadFile uploadFileItem = new UploadFile();
                uploadFileItem.setFile_path(dest_files.get(i).path);
                uploadFileItem.setFile_name(dest_files.get(i).name);
                files.add(uploadFileItem);
            }
            UploadFilesTaskManager.getInstance().addFiles(files);
        } else {
            ToastUtils.getInstance().showToast(context, "上传失败");
        }
    }

    /**
     * The Runnables run whether or not saveLocalFile succeeded, because it catches its own
     * exceptions; only the first two are used.
     */
    @Override
    protected String doInBackground(Runnable... args) {
        try {

            saveLocalFile();

            //依次执行传入的前两个回调
            if(args.length>0 && args[0]!=null){
                args[0].run();
            }

            if(args.length>1 && args[1]!=null){
                args[1].run();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Processes picked images, then the bitmap, then local paths, appending to dest_files in that
     * order. An exception at any file skips the rest and leaves isSuccess false, while files
     * already written stay in place.
     */
    private void saveLocalFile(){
        try{
            if(imgItems!=null && imgItems.size()>0) {
                for(int i=0; i<imgItems.size(); i++) {
                    String file_name = getFileName(imgItems.get(i).path);
                    // The per-user folder must exist because file_name already starts with it,
                    // which makes it the parent folder of dest_file.
                    String tempFolder = AppHelper.getLBImgCachePathDir() + File.separator + getTempFolder();
                    File file = new File(tempFolder);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    String dest_file = AppHelper.getLBImgCachePathDir() + File.separator + file_name;

                    // Images over 1 MiB (1,048,576 bytes) are recompressed by ImageUtils; smaller
                    // ones are copied unchanged.
                    if(getFileSize(imgItems.get(i).path)>1024*1024) {
                        ImageUtils.compressAndGenImage(imgItems.get(i).path, dest_file, 1024, false);
                    }else{
                        FileUtils.copyFile(imgItems.get(i).path, dest_file);
                    }
                    dest_files.add(new ImageItem(dest_file, file_name, 0));
                }
            }

            if(imgBit!=null) {
                String file_name = getFileName(imgBit);
                String tempFolder = AppHelper.getLBImgCachePathDir() + File.separator + getTempFolder();
                File file = new File(tempFolder);
                if (!file.exists()) {
                    file.mkdirs();
                }

                String dest_file = AppHelper.getLBImgCachePathDir() + File.separator + file_name;

                // getByteCount is the in-memory size; for example, a 1000x1000 ARGB_8888 bitmap is
                // 4,000,000 bytes and so is compressed.
                if(imgBit.getByteCount()>1024*1024) {
                    ImageUtils.compressAndGenImage(imgBit, dest_file, 1024);
                }else{
                    FileUtils.saveBitToLocal(imgBit, dest_file);
                }
                dest_files.add(new ImageItem(dest_file, file_name, 0));
            }

            if(localFileItems!=null && localFileItems.size()>0) {
                for(int i=0; i<localFileItems.size(); i++) {
                    String file_name = getFileName(localFileItems.get(i));
                    String file_ext = FileUtils.getExtension(localFileItems.get(i));
                    String tempFolder = AppHelper.getLBImgCachePathDir() + File.separator + getTempFolder();
                    File file = new File(tempFolder);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String dest_file = AppHelper.getLBImgCachePathDir() + File.separator + file_name;


                    // Files with an mp4 extension, in any letter case, go under the video cache
                    // folder instead, keeping the same relative name.
                    if(file_ext!=null && file_ext.toLowerCase().equals("mp4")){
                        String tempFolderVideo = AppHelper.getLBVideoCachePathDir() + File.separator + getTempFolder();
                        File fileVideo = new File(tempFolderVideo);
                        if (!fileVideo.exists()) {
                            fileVideo.mkdirs();
                        }

                        dest_file = AppHelper.getLBVideoCachePathDir() + File.separator + file_name;
                    }
                    // Moving removes the file from its source path; copying leaves the source in
                    // place.
                    if (need_delete)
                        new File(localFileItems.get(i)).renameTo(new File(dest_file));
                    else
                        FileUtils.copyFile(localFileItems.get(i), dest_file);

                    dest_files.add(new ImageItem(dest_file, file_name, 0));
                }
            }

            isSuccess = true;

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds "user/<id>/<ext>_<size>_<hash>.<ext>". For example, a 2048-byte a.jpg for user 42
     * gives user/42/jpg_2048_<hash>.jpg, and a file without an extension gets
     * user/42/unknown_2048_<hash> with no suffix.
     */
    public static String getFileName(String sourceFile){
        String file_name = "";

        File file = new File(sourceFile);
        String file_ext = FileUtils.getExtension(file.getName());
        if(file_ext==null || file_ext.isEmpty()){
            file_ext = "unknown";
            file_name = getTempFolder() + File.separator + file_ext + "_" + file.length() + "_"
                    + OtherUtils.md5_file_100KB(file);
        }else{
            file_name = getTempFolder() + File.separator + file_ext + "_" + file.length() + "_"
                    + OtherUtils.md5_file_100KB(file) + "." + file_ext;
        }

        return file_name;
    }

    /**
     * Name for a bitmap, built from the length of its toString text and a hash of that text; it
     * carries no extension.
     */
    public static String getFileName(Bitmap bmp){
        return getTempFolder() + File.separator + "png" + "_" + bmp.toString().length() + "_"
                + OtherUtils.md5_code(bmp.toString());
    }

    public static long getFileSize(String sourceFile){
        return new File(sourceFile).length();
    }

    /**
     * Relative folder used both as a prefix under the cache directories and inside every generated
     * file name.
     */
    public static String getTempFolder(){
        return "user/" + PreferenceManager.getInstance().getUserId();
    }
}
