/*
 * Runs one blocking HTTP call through WebUtils on a background thread. It then runs one of two
 * caller-supplied Runnables on the main thread, depending on whether the body came back empty. The
 * constructor flags pick SSL or plain and POST or GET. execute must get the success Runnable
 * first, and may get an error Runnable second. The body is stored in the public result field
 * before either Runnable runs, so the callbacks read it from there.
 */
package com.pelvonor.chat.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpTask extends AsyncTask<Runnable, Void, String> {

    private Context context;
    private String url;
    private boolean is_ssl = false;
    private boolean is_post = false;

    /**
     * Set in onPostExecute before any callback runs. Null or empty means the call failed or no URL
     * was given.
     */
    public String result;

    private Map<String, Object> params;

    private Runnable errorRunnable;
    private Runnable nomalRunnable;

    public HttpTask(Context context, String url) {
        super();
        this.context = context;
        this.url = url;
    }

    public HttpTask(Context context, String url, HashMap<String, String> pms) {
        super();
        this.context = context;
        this.url = url;
        // The HashMap constructors copy the caller's map. The Map<String, Object> constructor
        // keeps the caller's own reference.
        params = new HashMap<>(pms);
    }

    public HttpTask(Context context, String url, HashMap<String, String> pms, boolean is_ssl) {
        super();
        this.context = context;
        this.url = url;
        params = new HashMap<>(pms);
        this.is_ssl = is_ssl;
    }

    public HttpTask(Context context, String url, HashMap<String, String> pms, boolean is_ssl, boolean is_post) {
        super();
        this.context = context;
        this.url = url;
        params = new HashMap<>(pms);
        this.is_ssl = is_ssl;
        this.is_post = is_post;
    }

    public HttpTask(Context context, String url, Map<String, Object> params) {
        super();
        this.context = context;
        this.url = url;
        this.params = params;
    }

    /**
     * Leaves context null. onPreExecute only uses context when isShowProgressDialog returns true.
     */
    public HttpTask(String url) {
        super();
        this.url = url;
    }

    /**
     * Subclasses override this to opt in. Returning true requires context to be an Activity,
     * because onPreExecute casts it.
     */
    protected boolean isShowProgressDialog() {
        return false;
    }

    protected String getWaitMessage() {
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isShowProgressDialog() && !((Activity) context).isFinishing()) {
            getWaitMessage();
        }
    }

    @Override
    protected String doInBackground(Runnable... param) {
        String result = null;
        // execute must be given at least one Runnable, since param[0] is read unconditionally.
        nomalRunnable = param[0];
        try {
            // A null or empty URL skips the request and leaves result null, which leads to the
            // error Runnable.
            if (!TextUtils.isEmpty(url)) {
                if (is_ssl) {
                    if (is_post) {
                        result = WebUtils.doSSLPost(url, params);
                    } else {
                        result = WebUtils.doSSLGet(url, params);
                    }

                } else {
                    if (is_post) {
                        result = WebUtils.doPost(url, params);
                    } else {
                        result = WebUtils.doGet(url, params);
                    }
                }
            }
        } catch (Exception e) {
            // The exception is only logged. result stays null, so the failure reaches the caller
            // only through the error Runnable.
            e.printStackTrace();
        } finally {
            // Being in finally, the error Runnable is recorded even when the request throws.
            if (param.length > 1) {
                errorRunnable = param[1];
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        this.result = result;
        if (!isCancelled()) {

        }

        // An empty string counts as a failure, just like null.
        if (TextUtils.isEmpty(result)) {
            try {
                if (errorRunnable != null) {
                    errorRunnable.run();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                if (nomalRunnable != null) {
                    nomalRunnable.run();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
