/*
 * Keeps stored upload records, runs upload tasks on a five-thread pool and reacts to their
 * outcomes through MyHandler. The tasks post success, failure or local-missed messages to the
 * handler. Success deletes the stored record and notifies the server through notifySuccessRequest.
 * Local-missed only deletes the record, and failure leaves it stored, so init restarts it on the
 * next start. Repository writes driven by these messages run on the handler's Looper thread.
 */
package com.pelvonor.chat.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class UploadFilesTaskManager {

    public final static int MESSAGE_WHAT_UPLOAD_SUCCESS = 0;
    public final static int MESSAGE_WHAT_UPLOAD_FAILED = 1;
    public final static int RETRY_RETIRY_REQUEST = 2;
    public final static int MESSAGE_WHAT_UPLOAD_LOCAL_MISSED = 3;
    public final static int MESSAGE_WHAT_SAVE_REPOSITORY = 4;
    public final static int MESSAGE_WHAT_START_UNFINISHED_TASK = 1000;

    /**
     * A single pool is shared by UploadTask and UploadTask2 runs; it is created in the private
     * constructor, so it exists once getInstance has run.
     */
    private static ExecutorService fixedThreadPool;

    private static UploadFilesTaskManager instance;

    /**
     * Not synchronized. MyHandler binds to the Looper of the thread that first calls this:
     * MainActivity's start, on the main thread, calls it first (init()).
     */
    public static UploadFilesTaskManager getInstance() {
        if (instance == null) {
            instance = new UploadFilesTaskManager();
        }

        return instance;
    }

    private UploadFilesTaskManager() {
        fixedThreadPool = Executors.newFixedThreadPool(5);
        handler = new MyHandler();
    }

    private Handler handler;

    public Handler getHandler() {
        return handler;
    }

    /**
     * Restarts every stored record as a separate UploadTask. The records are copied into an
     * ArrayList, which the Bundle can carry as a Serializable; any exception is only printed.
     */
    public void init() {
        try {
            RealmResults<UploadFile> uFileResults = ChatRepository.getInstance().getUploadFiles();
            if (uFileResults != null && uFileResults.size() > 0) {
                ArrayList<UploadFile> temp_files = new ArrayList<UploadFile>();
                for (UploadFile f : uFileResults) {
                    temp_files.add(f);
                }
                Message message = Message.obtain();
                message.what = MESSAGE_WHAT_START_UNFINISHED_TASK;
                Bundle bundle = new Bundle();
                bundle.putSerializable("files", temp_files);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the records before queuing the start message, so a restart after a crash still finds
     * them. Each file then uploads as its own UploadTask with no callback.
     */
    public void addFiles(ArrayList<UploadFile> items) {
        ChatRepository.getInstance().addUploadFiles(items);
        Message message = Message.obtain();
        message.what = MESSAGE_WHAT_START_UNFINISHED_TASK;
        Bundle bundle = new Bundle();
        bundle.putSerializable("files", items);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Storage happens on the handler thread through a queued message. That message is queued
     * before the task starts, so any success or missed message the task posts later is handled
     * after the records exist. The whole list uploads as one UploadTask2 batch that reports to the
     * callback.
     */
    public void addFiles(ArrayList<UploadFile> items,IUploadCallback iUploadCallback) {
        Message message = Message.obtain();
        message.what = MESSAGE_WHAT_SAVE_REPOSITORY;
        Bundle bundle = new Bundle();
        bundle.putSerializable("files", items);
        message.setData(bundle);
        handler.sendMessage(message);
        new UploadTask2(items).executeOnExecutor(fixedThreadPool, iUploadCallback);
    }

    /**
     * Counts failed server notifications per file name. The first error stores 1, and each later
     * error increments the count while it is below 10, so a name gets at most 10 re-sends. Entries
     * are never removed, so a name keeps its count for the life of the manager.
     */
    private HashMap<String, Integer> notifyTimes = new HashMap<String, Integer>();

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_WHAT_UPLOAD_SUCCESS:
                    UploadFile file_item = (UploadFile) msg.obj;
                    String successFileName = file_item.getFile_name();
                    ChatRepository.getInstance().delUplaodFile(successFileName);
                    notifySuccessRequest(successFileName);
                    break;
                // The record stays stored and is picked up again by init.
                case MESSAGE_WHAT_UPLOAD_FAILED:
                    UploadFile uploadFail_item = (UploadFile) msg.obj;
                    break;
                case MESSAGE_WHAT_UPLOAD_LOCAL_MISSED:
                    UploadFile localMissed_item = (UploadFile) msg.obj;
                    ChatRepository.getInstance().delUplaodFile(localMissed_item.getFile_name());
                    break;
                case RETRY_RETIRY_REQUEST:
                    // A retry calls notifySuccessRequest again, which also repeats the UserHelper
                    // notification.
                    notifySuccessRequest(msg.obj.toString());
                    break;
                case MESSAGE_WHAT_START_UNFINISHED_TASK:
                    if (msg.getData() != null && msg.getData().getSerializable("files") != null) {
                        // The Bundle returns a raw Serializable; it is cast back to the list that
                        // addFiles or init put in.
                        ArrayList<UploadFile> uploadFiles = (ArrayList) msg.getData().getSerializable("files");
                        if (uploadFiles != null) {
                            for (UploadFile f : uploadFiles) {
                                new UploadTask(f).executeOnExecutor(fixedThreadPool);
                            }
                        }
                    }
                    break;
                case MESSAGE_WHAT_SAVE_REPOSITORY:
                    if (msg.getData() != null && msg.getData().getSerializable("files") != null) {
                        ArrayList<UploadFile> uploadFiles = (ArrayList) msg.getData().getSerializable("files");
                        ChatRepository.getInstance().addUploadFiles(uploadFiles);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Tells UserHelper first, then sends a Volley request with "&filename=<name>" appended to the
     * file-online API URL. The response body is ignored; only errors matter, through the
     * notifyTimes retry path.
     */
    private void notifySuccessRequest(final String fileName) {

        UserHelper.getInstance().sendFileUploadSuccessReceive(fileName);

        final String params = "&filename=" + fileName;
        String url = ApiUtils.getApiFileOnline(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (notifyTimes.get(fileName) == null) {
                    notifyTimes.put(fileName, 1);
                    Message message = new Message();
                    message.what = RETRY_RETIRY_REQUEST;
                    message.obj = fileName;
                    getHandler().sendMessage(message);
                } else if (notifyTimes.get(fileName) < 10) {
                    int times = notifyTimes.get(fileName);
                    notifyTimes.put(fileName, times + 1);
                    Message message = new Message();
                    message.what = RETRY_RETIRY_REQUEST;
                    message.obj = fileName;
                    getHandler().sendMessage(message);
                }
            }
        });

        // Each request has a 5000 ms timeout with 3 Volley retries and a backoff multiplier of
        // 1.0, so every attempt waits 5 s. These retries happen before onErrorResponse and add to
        // the manual re-sends.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

}
