/*
 * Wraps one Alibaba Cloud OSS client for the bucket "chatfile". The constructor builds the client
 * from the endpoint stored in PreferenceManager, and each request is signed by posting its content
 * to the app server through getSign. Uploads are asynchronous, and one variant pushes throttled
 * progress to UserHelper. Downloads come in a blocking form that honours stopAll and an
 * asynchronous form that does not. The client and context are static and set up by getInstance, so
 * the first getInstance call needs a non-null context, and it must run before the static upload
 * methods or oss is still null.
 */
package com.pelvonor.chat.task;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.emoji.FileUtil;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.OkHttp3Stack;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.common.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

public class AliOSS {

    private static AliOSS instance;
    /**
     * Kept from the first call that passes a non-null context; contexts passed later are ignored.
     */
    private static Context context;
    private static OSS oss;
    /**
     * Volatile so that a stopAll from another thread is seen by the read loop in getObjectSample.
     */
    private volatile boolean bStop;

    /**
     * Time of the last progress report; it is static, so the 100 ms throttle is shared by all
     * uploads running at once.
     */
    static long time = System.currentTimeMillis();

    /**
     * Creates the instance lazily on the first call; the argument only matters until a non-null
     * context has been stored.
     */
    public static AliOSS getInstance(Context ct){

        if(context == null) {
            if (ct != null) {
                context = ct;
            }
        }

        if(instance == null){
            instance = new AliOSS();
        }

        return instance;
    }

    private AliOSS(){
        initOSS();
    }

    /**
     * Each call builds a new client from the current endpoint setting and replaces the static one.
     */
    public void initOSS() {
        String endpoint = PreferenceManager.getInstance().getOssEndpoint();

        // 签名由服务端计算
        OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
            // Called by the SDK for each request; whatever getSign returns, including an empty
            // string on failure, becomes the signature.
            @Override
            public String signContent(String content) {
                return getSign(content);
            }
        };

        // no HTTP-DNS look-ups: the endpoint setting names the host; an IP endpoint is sent its
        // own address as the Host header
        ClientConfiguration conf = new ClientConfiguration();
        conf.setHttpDnsEnable(false);
        conf.setIpWithHeader(Uri.parse(endpoint).getAuthority());
        oss = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider, conf);
    }

    /**
     * Posts the content as form field "content" to the file-sign API and blocks until the reply
     * arrives. It returns the JSON "data" field unless MySingleton.showErrorCode reports an error;
     * an error status, a parse failure or any exception yields an empty string.
     */
    private String getSign(String content){

        String url = ApiUtils.getApiFileSign();

        try{
            HashMap<String, String> map = new HashMap<>();
            map.put("content", content);

            OkHttp3Stack stack = new OkHttp3Stack(context, new OkHttpClient());
            Response response = stack.doSSLPost(url, map);
            if(response.isSuccessful()){
                String re = new String(response.body().bytes());
                try{
                    JSONObject jsonObject = new JSONObject(re);
                    if(!MySingleton.showErrorCode(context, jsonObject)) {
                        return jsonObject.getString("data");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                response.code();
                response.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    public void stopAll(){
        bStop = true;
    }

    /**
     * Uploads a local file under key object and reports progress to UserHelper under the file's
     * name, at most once per 100 ms across all uploads. Completion and errors go to callback.
     */
    public static void asyncPutObjectFromLocalFile(String object, final String uploadFilePath, OSSCompletedCallback callback){

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("chatfile", object, uploadFilePath);

        time = System.currentTimeMillis();

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                // Example: with the last report at t, a callback at t+60 ms is dropped, while one
                // at t+120 ms is sent and becomes the new t.
                if ((System.currentTimeMillis() - time) >= 100) {
                    time = System.currentTimeMillis();
                    UserHelper.getInstance().sendFileUploadProgressReceive(
                            FileUtil.getFileNameFromPath(uploadFilePath),
                            currentSize,
                            totalSize);
                }
            }
        });

        oss.asyncPutObject(put, callback);
    }

    /**
     * The same upload with no progress reporting.
     */
    public static void asyncPutObjectFromFile(String object, final String uploadFilePath, OSSCompletedCallback callback) {

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("chatfile", object, uploadFilePath);

        oss.asyncPutObject(put, callback);
    }

    /**
     * Blocking download of object into dest_file, overwriting it, with a whole-percentage progress
     * report after each chunk. It holds the calling thread until the end, so FileDownloadManager
     * runs it on pool threads.
     */
    public void getObjectSample(String object, String dest_file, FileDownloadManager.DownloadListener listener) {
        FileOutputStream fos = null;
        InputStream inputStream = null;

        // Clearing the flag here means a stopAll issued before this call has no effect on it; only
        // a stop during the loop ends it.
        bStop = false;

        // 构造下载文件请求
        GetObjectRequest get = new GetObjectRequest("chatfile", object);
        try {
            GetObjectResult getResult = oss.getObject(get);
            Log.d("Content-Length", "" + getResult.getContentLength());

            inputStream = getResult.getObjectContent();
            long sum = 0;
            long total = getResult.getContentLength();

            try {
                byte[] buffer = new byte[2048];

                File file = new File(dest_file);
                if(file.exists()){
                    Log.e("AliOSS", "file is exists");
                }else{
                    Log.e("AliOSS", "file is not exists");
                }
                fos = new FileOutputStream(file);

                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    // Checked after each read, so a stop discards the chunk just read and leaves
                    // the file partly written.
                    if(bStop){
                        break;
                    }

                    // 处理下载的数据，比如写入文件
                    Log.d("asyncGetObjectSample", "read length: " + len);
                    fos.write(buffer, 0, len);

                    sum += len;
                    // Example: 512 of 2048 bytes gives 512 * 1.0f / 2048 * 100 = 25.
                    int progress = (int) (sum * 1.0f / total * 100);
                    listener.onDownloadProgress(progress);
                }
                // len is -1 only when the loop reached end of stream, so any other value means the
                // loop was stopped, and that is reported as a failure.
                if(len != -1){
                    listener.onDownloadFailed();
                    return;
                }
                Log.d("asyncGetObjectSample", "download success.");
                listener.onDownloadSuccess();

                // 下载后可以查看文件元信息
                Log.d("ContentType", getResult.getMetadata().getContentType());
            } catch (Exception e) {
                e.printStackTrace();
                listener.onDownloadFailed();
            }
        }catch (ClientException e) {
            // 本地异常，如网络异常等
            e.printStackTrace();
            listener.onDownloadFailed();
        } catch (ServiceException e) {
            // 服务异常
            listener.onDownloadFailed();
            Log.e("RequestId", e.getRequestId());
            Log.e("ErrorCode", e.getErrorCode());
            Log.e("HostId", e.getHostId());
            Log.e("RawMessage", e.getRawMessage());
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(inputStream != null){
                try{
                    inputStream.close();
                }catch (IOException e){

                }
            }

            if(fos != null){
                try{
                    fos.close();
                }catch (IOException e){

                }
            }
        }
    }

    /**
     * Asynchronous download through the SDK. The callback copies the stream into dest_file in 1 KB
     * chunks on the SDK's callback thread, with no progress reports and no check of the stop flag.
     */
    public void getObjectSampleFromFile(String object, final String dest_file, final FileDownloadManager.DownloadListener listener){
        // 构造下载文件请求
        GetObjectRequest get = new GetObjectRequest("chatfile", object);

        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // 请求成功
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[1024];
                int len;
                OutputStream fos = null;
                try{
                    fos = new FileOutputStream(dest_file);
                    while ((len = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }

                    listener.onDownloadSuccess();

                }catch (IOException e){
                    e.printStackTrace();
                    listener.onDownloadFailed();
                }finally {
                    if(inputStream != null){
                        try{
                            inputStream.close();
                        }catch (IOException e){

                        }
                    }

                    if(fos != null){
                        try{
                            fos.close();
                        }catch (IOException e){

                        }
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }

                // Failure is reported once, whichever of the two exceptions is present.
                listener.onDownloadFailed();
            }
        });
    }
}
