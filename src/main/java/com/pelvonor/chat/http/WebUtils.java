package com.pelvonor.chat.http;

import com.pelvonor.common.http.HttpDns;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP calls of HttpTask: a GET with the params in the query, or a POST of the params as
 * a form; the reply body comes back as text. Hosts are looked up through HttpDns. The SSL forms
 * are for https URLs: OkHttp checks the server's certificate against the system's trusted ones.
 */
public class WebUtils {

    private static final int TIMEOUT_SECONDS = 15;

    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .dns(HttpDns.getInstance())
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static String doGet(String url, Map<String, Object> params) throws IOException {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IOException("bad url: " + url);
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                builder.addQueryParameter(param.getKey(), param.getValue() == null ? "" : String.valueOf(param.getValue()));
            }
        }
        return execute(new Request.Builder().url(builder.build()).get().build());
    }

    public static String doPost(String url, Map<String, Object> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue() == null ? "" : String.valueOf(param.getValue()));
            }
        }
        return execute(new Request.Builder().url(url).post(form.build()).build());
    }

    public static String doSSLGet(String url, Map<String, Object> params) throws IOException {
        return doGet(url, params);
    }

    public static String doSSLPost(String url, Map<String, Object> params) throws IOException {
        return doPost(url, params);
    }

    /**
     * The reply body as text; an HTTP error status is an IOException.
     */
    private static String execute(Request request) throws IOException {
        Response response = getClient().newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + request.url());
            }
            return response.body() != null ? response.body().string() : "";
        } finally {
            response.close();
        }
    }
}
