/*
 * Runs caller-supplied AsyncTasks on a shared three-thread pool. The execute parameters are either
 * a success/failure Runnable pair or an IUploadCallback. Null callbacks are replaced with no-op
 * ones, so tasks always receive non-null parameters.
 */
package com.pelvonor.chat.task;

import android.os.AsyncTask;

import com.pelvonor.chat.db.models.UploadFile;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadTaskManager {

    private static UploadTaskManager instance;

    public static UploadTaskManager getInstance() {
        if (instance == null) {
            instance = new UploadTaskManager();
        }
        return instance;
    }

    /**
     * Static but created only in the private constructor, so it exists once getInstance has run.
     */
    private static ExecutorService fixedThreadPool;

    private UploadTaskManager() {
        fixedThreadPool = Executors.newFixedThreadPool(3);
    }

    public void addTask(AsyncTask<Runnable, Integer, String> asyncTask) {
        addTask(asyncTask, null, null);
    }

    public void addTask(AsyncTask<Runnable, Integer, String> asyncTask, Runnable onSuccess) {
        addTask(asyncTask, onSuccess, null);
    }

    public void addTask(AsyncTask<Runnable, Integer, String> asyncTask, Runnable onSuccess, Runnable onFailure) {
        if (onSuccess == null) {
            onSuccess = new Runnable() {
                @Override
                public void run() {}
            };
        }
        if (onFailure == null) {
            onFailure = new Runnable() {
                @Override
                public void run() {}
            };
        }
        // Tasks receive the success Runnable as params[0] and the failure Runnable as params[1].
        asyncTask.executeOnExecutor(fixedThreadPool, onSuccess, onFailure);
    }

    /**
     * Suits tasks such as UploadTask2 that read params[0] as their IUploadCallback; a null
     * callback becomes one that ignores both outcomes.
     */
    public void addTask(AsyncTask<IUploadCallback, Integer, String> asyncTask, IUploadCallback uploadCallback) {
        if (uploadCallback == null) {
            uploadCallback = new IUploadCallback() {
                @Override
                public void onSuccess(int taskId, ArrayList<UploadFile> files) {}

                @Override
                public void onFailure(int errorCode, int value2, int value3) {}
            };
        }
        asyncTask.executeOnExecutor(fixedThreadPool, uploadCallback);
    }
}
