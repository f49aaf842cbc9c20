/*
 * Runs Volley requests through OkHttp. executeRequest copies a Volley request's URL, merged
 * headers, method and body into an OkHttp request, runs it synchronously, and wraps the status,
 * headers and body stream in Volley's HttpResponse. The constructor copies the given client once,
 * with HttpDns as its resolver. Each call then derives a client carrying that request's timeout.
 * doSSLPost is a separate form POST on the same base client, outside Volley.
 */
package com.pelvonor.chat.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.pelvonor.common.http.HttpDns;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's network layer over OkHttp. Hosts are looked up through HttpDns, like the app's other
 * OkHttp clients.
 */
public class OkHttp3Stack extends BaseHttpStack {

    private final OkHttpClient mClient;

    public OkHttp3Stack(Context context, OkHttpClient client) {
        // newBuilder copies the passed client's settings, so only this copy uses HttpDns and the
        // caller's client is unchanged; context is not used.
        this.mClient = client.newBuilder().dns(HttpDns.getInstance()).build();
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // One per-request timeout covers connecting, reading and writing, e.g. 5000 ms sets all
        // three to 5000 ms.
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient client = mClient.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // Copied into a new map so that additionalHeaders win on a name clash without changing the
        // request's own map.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        setMethodAndBody(builder, request);

        // A blocking call; a failed connection surfaces as an IOException to Volley.
        Response response = client.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        for (int i = 0; i < response.headers().size(); i++) {
            responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody body = response.body();
        // Without a body, Volley gets only the status and headers.
        if (body == null) {
            return new HttpResponse(response.code(), responseHeaders);
        }
        // contentLength is -1 when the server gives no length; the stream stays open for Volley to
        // read.
        return new HttpResponse(response.code(), responseHeaders, (int) body.contentLength(), body.byteStream());
    }

    private static void setMethodAndBody(okhttp3.Request.Builder builder, Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            // The legacy method becomes a POST only when getBody returns bytes; otherwise the
            // builder keeps OkHttp's default GET.
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), postBody));
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                // DELETE, POST, PUT and PATCH always get a body, empty when the request has none,
                // because OkHttp refuses POST, PUT and PATCH without one.
                builder.delete(createRequestBody(request));
                break;
            case Request.Method.POST:
                builder.post(createRequestBody(request));
                break;
            case Request.Method.PUT:
                builder.put(createRequestBody(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                // OPTIONS and TRACE are sent with no body.
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(createRequestBody(request));
                break;
            default:
                // A method value outside Volley's constants stops the request with this exception.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * Wraps getBody in a body typed by getBodyContentType; a null body becomes zero bytes, e.g. a
     * POST with no params sends an empty form-typed body.
     */
    private static RequestBody createRequestBody(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        if (body == null) {
            body = new byte[0];
        }
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
    }

    /**
     * Posts params as a form, on the calling thread, and hands back the raw reply; the caller
     * reads and closes its body.
     */
    public Response doSSLPost(String url, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // A null value goes as an empty string, e.g. {a=null} is sent as a=; a null map
                // sends an empty form.
                form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
        }
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(form.build()).build();
        // Uses the HttpDns client with no per-request timeout, so that client's own timeouts
        // apply.
        return mClient.newCall(request).execute();
    }
}
