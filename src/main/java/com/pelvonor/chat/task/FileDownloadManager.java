/*
 * Queues AliOSS blocking downloads onto a shared pool of three threads, so further downloads wait
 * for a free thread. stopAll sets the AliOSS stop flag and shuts the pool down with shutdownNow.
 * The next doDownlod creates a fresh pool, so downloads can start again after a stop. Listener
 * calls arrive on the pool threads.
 */
package com.pelvonor.chat.task;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloadManager {

    public interface DownloadListener{
        void onDownloadProgress(int progress);
        void onDownloadSuccess();
        void onDownloadFailed();
    }

    private static ExecutorService fixedThreadPool;
    private static FileDownloadManager instance;

    private boolean bStop;

    public static FileDownloadManager getInstance(){
        if(instance == null){
            instance = new FileDownloadManager();
        }

        return instance;
    }

    private FileDownloadManager(){
        fixedThreadPool = Executors.newFixedThreadPool(3);
    }

    public void doDownlod(final Context context, final String object, final String dest_file, final DownloadListener listener) {

        bStop = false;

        // The Thread is only handed to the pool as a Runnable; it is never started itself.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                AliOSS.getInstance(context.getApplicationContext()).getObjectSample(object, dest_file, listener);
            }
        });

        if(fixedThreadPool == null || fixedThreadPool.isShutdown()){
            fixedThreadPool = Executors.newFixedThreadPool(3);
        }
        fixedThreadPool.execute(thread);
    }

    public void stopAll(){
        bStop = true;

        // Passing null keeps the context AliOSS already stored.
        AliOSS.getInstance(null).stopAll();

        if(fixedThreadPool!=null && !fixedThreadPool.isShutdown() && !fixedThreadPool.isTerminated()) {
            fixedThreadPool.shutdownNow();
        }
    }
}
