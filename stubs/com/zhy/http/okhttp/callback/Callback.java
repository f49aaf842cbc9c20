// Stand-in for com.zhy.http.okhttp.callback.Callback (okhttp-utils, not served here): what an
// asynchronous RequestCall tells, on the main thread; parseNetworkResponse turns the response into
// the result in the background.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Before the request is sent. */
    public void onBefore(Request request, int id) {
    }

    /** Part of the body has arrived: progress from 0 to 1 of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
