package com.pelvonor.chat.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelvonor.chat.MyApplication;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The app's toasts. One toast is kept and reused, so a new message replaces the one showing
 * instead of queueing behind it.
 */
public class ToastUtils {

    private static ToastUtils instance;

    private Toast toast;

    private ToastUtils() {
    }

    public static synchronized ToastUtils getInstance() {
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }

    /**
     * Shows msg for a short time. Safe to call from any thread.
     */
    public void showToast(final Context context, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The toast set up with msg and duration; the caller shows it. From another thread (a page's
     * script) it is made on the main thread, this one waiting for it.
     */
    public Toast showToast(final Context context, final String msg, final int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            FutureTask<Toast> made = new FutureTask<>(new Callable<Toast>() {
                @Override
                public Toast call() {
                    return showToast(context, msg, duration);
                }
            });
            new Handler(Looper.getMainLooper()).post(made);
            try {
                return made.get();
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException(e);
            }
        }
        Context appContext = context != null ? context.getApplicationContext() : MyApplication.applicationContext;
        if (appContext == null) {
            appContext = context;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(appContext, msg, duration);
        return toast;
    }

    /**
     * Same as above with the application context.
     */
    public Toast showToast(String msg, int duration) {
        return showToast(MyApplication.applicationContext, msg, duration);
    }
}
