/*
 * Uploads one stored UploadFile and reports the outcome to UploadFilesTaskManager's handler.
 * doInBackground runs checkFile, which first checks that the local file exists and then asks the
 * sign endpoint whether the server already has it. Only if the server reports status 0 is the file
 * handed to AliOSS. Outcomes travel only as handler messages carrying uploadFileItem; the task's
 * return value and onPostExecute do nothing.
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

import okhttp3.Response;

import org.json.JSONObject;

public class UploadTask extends AsyncTask<Runnable, Integer, String> {

    private String file_path;
    private String file_name;
    private UploadFile uploadFileItem;

    public UploadTask(UploadFile fileItem) {
        this.uploadFileItem = fileItem;
        this.file_path = uploadFileItem.getFile_path();
        this.file_name = uploadFileItem.getFile_name();
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Runnable... status) {
        checkFile();
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
    }

    /**
     * Missing local file → local-missed message. Sign request posts file_name as "fileinfos"; a
     * reply like {"status":"ok","data":{"<name>":0}} triggers an upload, and any nonzero value is
     * treated as already uploaded and reported as success. An HTTP failure or exception reports
     * failure.
     */
    private void checkFile() {
        try {
            File file = new File(file_path);
            if (!file.exists()) {
                onLocalFileMissed();
                return;
            }
            String url = ApiUtils.getApiFileSign();
            // A synchronous call, so it blocks the pool thread until the sign endpoint answers.
            Response response = OkHttpUtils.post().url(url).addParams("fileinfos", file_name).build().execute();
            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                JSONObject Jobject = new JSONObject(jsonData);
                if (Jobject.getString("status").equalsIgnoreCase("ok")) {
                    JSONObject data = Jobject.getJSONObject("data");
                    // When status isn't "ok" or data lacks the name, no message is posted and the
                    // stored record stays for the next init.
                    if (data.has(file_name)) {
                        int status = data.getInt(file_name);
                        if (status == 0) {
                            syncPutObjectFromLocalFile();
                        } else {
                            onUploadSuccess();
                        }
                    }
                }
            } else {
                response.close();
                onUploadFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onUploadFailed();
        }
    }

    /**
     * The put is asynchronous: doInBackground returns before it finishes, and the OSS callback
     * posts the outcome later from its own thread.
     */
    private void syncPutObjectFromLocalFile() {
        AliOSS.getInstance(MyApplication.applicationContext);
        AliOSS.asyncPutObjectFromLocalFile(file_name, file_path, new OSSCompletedCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                onUploadSuccess();
            }

            @Override
            public void onFailure(OSSRequest request, ClientException clientExcepion, ServiceException serviceException) {
                onUploadFailed();
            }
        });
    }

    private void onUploadSuccess() {
        Message message = Message.obtain();
        message.what = UploadFilesTaskManager.MESSAGE_WHAT_UPLOAD_SUCCESS;
        message.obj = this.uploadFileItem;
        UploadFilesTaskManager.getInstance().getHandler().sendMessage(message);
    }

    private void onLocalFileMissed() {
        Message message = Message.obtain();
        message.what = UploadFilesTaskManager.MESSAGE_WHAT_UPLOAD_LOCAL_MISSED;
        message.obj = this.uploadFileItem;
        UploadFilesTaskManager.getInstance().getHandler().sendMessage(message);
    }

    private void onUploadFailed() {
        Message message = Message.obtain();
        message.what = UploadFilesTaskManager.MESSAGE_WHAT_UPLOAD_FAILED;
        message.obj = this.uploadFileItem;
        UploadFilesTaskManager.getInstance().getHandler().sendMessage(message);
    }
}
