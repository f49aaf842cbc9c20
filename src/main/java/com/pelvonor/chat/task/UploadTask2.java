/*
 * Uploads a batch of UploadFile records one after another and waits until every file has an
 * outcome, then reports the successful ones to an IUploadCallback. Each branch of checkFile ends
 * in one of the outcome methods, and each outcome method raises uploadCount by one. doInBackground
 * polls that counter against the batch size. Each outcome also posts the same handler message as
 * UploadTask, so the manager still updates stored records per file.
 */
package com.pelvonor.chat.task;

import android.os.AsyncTask;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.utils.ApiUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONObject;

public class UploadTask2 extends AsyncTask<IUploadCallback, Integer, String> {

    private String file_path;
    private String file_name;
    private UploadFile uploadFileItem;
    private ArrayList<UploadFile> fileItems = new ArrayList<UploadFile>();
    /**
     * Items reported as successful, added from the task thread or OSS callback threads inside the
     * synchronized outcome methods.
     */
    private ArrayList<UploadFile> uploadSuccessFiles = new ArrayList<>();
    // Updated from OSS callback threads while doInBackground polls it
    private volatile int uploadCount = 0;

    public UploadTask2(UploadFile fileItem) {
        this.uploadFileItem = fileItem;
        this.file_path = uploadFileItem.getFile_path();
        this.file_name = uploadFileItem.getFile_name();
        this.fileItems.add(fileItem);
    }

    /**
     * The list is stored as given; the per-file fields stay null until doInBackground walks the
     * list.
     */
    public UploadTask2(ArrayList<UploadFile> fileItems) {
        this.fileItems = fileItems;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(IUploadCallback... params) {
        // An empty or null batch reports failure at once instead of waiting for outcomes that
        // would never come.
        if (fileItems == null || fileItems.isEmpty()) {
            if (params.length > 0 && params[0] != null) {
                params[0].onFailure(0,0,0);
            }
            return null;
        } else {
            uploadCount = 0;
            uploadSuccessFiles.clear();
            for (UploadFile f : fileItems) {
                // The shared fields point at the current item only while its checkFile call runs;
                // upload callbacks get their item as a parameter instead.
                uploadFileItem = f;
                file_path = uploadFileItem.getFile_path();
                file_name = uploadFileItem.getFile_name();
                checkFile();
            }
            // Polls every 50 ms. With 3 files it exits after the third outcome, whether success,
            // failure or missing. It has no time limit: it ends only once every file has reported
            // an outcome.
            while (uploadCount != fileItems.size()) {
                try {
                    Thread.currentThread().sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (params.length > 0 && params[0] != null) {
                if (uploadSuccessFiles == null || uploadSuccessFiles.isEmpty()) {
                    params[0].onFailure(0,0,0);
                } else {
                    // Rebuilds the success list in fileItems order, since asynchronous uploads can
                    // finish in any order.
                    ArrayList<UploadFile> tempUploadSuccessFiles = new ArrayList<UploadFile>();
                    for (UploadFile f : fileItems) {
                        if (uploadSuccessFiles.contains(f))
                            tempUploadSuccessFiles.add(f);
                    }
                    if (!tempUploadSuccessFiles.isEmpty()) {
                        params[0].onSuccess(0, tempUploadSuccessFiles);
                    } else {
                        params[0].onFailure(0,0,0);
                    }
                }
            }
            return null;
        }

    }

    @Override
    protected void onPostExecute(String result) {
    }

    /**
     * Like UploadTask.checkFile, but a non-"ok" status or a missing name also counts as failure,
     * so every file raises uploadCount. The response is closed on HTTP failure and on exceptions.
     */
    private void checkFile() {
        Response response = null;
        try {
            File file = new File(file_path);
            if (!file.exists()) {
                onLocalFileMissed();
                return;
            }
            String url = ApiUtils.getApiFileSign();
            response = OkHttpUtils.post().url(url).addParams("fileinfos", file_name).build().execute();
            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                JSONObject Jobject = new JSONObject(jsonData);
                if (Jobject.getString("status").equalsIgnoreCase("ok")) {
                    JSONObject data = Jobject.getJSONObject("data");
                    if (data.has(file_name)) {
                        int status = data.getInt(file_name);
                        if (status == 0) {
                            syncPutObjectFromLocalFile(uploadFileItem);
                        } else {
                            onUploadSuccess(uploadFileItem);
                        }
                    } else {
                        onUploadFailed();
                    }
                } else {
                    onUploadFailed();
                }
            } else {
                response.close();
                onUploadFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (response != null) {
                response.close();
            }
            onUploadFailed();
        }
    }

    /**
     * The item is passed as a final parameter so the callback reports the right file after the
     * loop has moved on. The path and name fields are read now, while they still match this item.
     */
    private void syncPutObjectFromLocalFile(final UploadFile uploadFileItem) {
        AliOSS.getInstance(MyApplication.applicationContext);
        AliOSS.asyncPutObjectFromLocalFile(file_name, file_path, new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                onUploadSuccess(uploadFileItem);
            }

            @Override
            public void onFailure(OSSRequest request, ClientException clientExcepion, ServiceException serviceException) {
                onUploadFailed(uploadFileItem);
            }
        });
    }

    /**
     * Synchronized because the task thread and OSS callback threads can call the outcome methods
     * at once. The volatile field alone would not stop two "+= 1" updates from losing one.
     */
    private synchronized void onUploadSuccess(UploadFile uploadFileItem) {
        uploadSuccessFiles.add(uploadFileItem);
        uploadCount += 1;
        Message message = Message.obtain();
        message.what = UploadFilesTaskManager.MESSAGE_WHAT_UPLOAD_SUCCESS;
        message.obj = uploadFileItem;
        UploadFilesTaskManager.getInstance().getHandler().sendMessage(message);
    }

    /**
     * Counted toward completion but not added to the success list; it reads the field, which holds
     * the current item because checkFile calls this synchronously.
     */
    private synchronized void onLocalFileMissed() {
        uploadCount += 1;
        Message message = Message.obtain();
        message.what = UploadFilesTaskManager.MESSAGE_WHAT_UPLOAD_LOCAL_MISSED;
        message.obj = this.uploadFileItem;
        UploadFilesTaskManager.getInstance().getHandler().sendMessage(message);
    }

    /**
     * Reads the shared field, so only checkFile's synchronous branches may use it; OSS callbacks
     * use the overload that takes the item.
     */
    private synchronized void onUploadFailed() {
        onUploadFailed(this.uploadFileItem);
    }

    private synchronized void onUploadFailed(UploadFile uploadFileItem) {
        uploadCount += 1;
        Message message = Message.obtain();
        message.what = UploadFilesTaskManager.MESSAGE_WHAT_UPLOAD_FAILED;
        message.obj = uploadFileItem;
        UploadFilesTaskManager.getInstance().getHandler().sendMessage(message);
    }
}
