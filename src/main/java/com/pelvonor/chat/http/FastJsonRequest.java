/*
 * Sends a Volley request whose response body is decoded with fastjson into an instance of the
 * given class. That object and the raw response headers go to a listener together. Volley calls
 * parseNetworkResponse first, which stores the headers in a field and then decodes the body.
 * deliverResponse later reads that field, so the listener gets the headers of the response that
 * was just parsed. When custom request headers are supplied, they replace the base class headers.
 */
package com.pelvonor.chat.http;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 使用fastjson解析请求数据,返回指定的Model
 *
 */
public class FastJsonRequest<T> extends Request<T> {

    private final HttpListenerWithHeaders<T> mListener;
    private final Map<String, String> mHeaders;
    private Map<String, String> mResponseHeaders;

    private final Class<T> mClazz;

    public FastJsonRequest(String url, Class<T> clazz, HttpListenerWithHeaders<T> listener,
                           Response.ErrorListener errorListener) {
        // The short form is a GET with no custom headers, so getHeaders falls back to the base
        // class.
        this(Method.GET, url, clazz, null, listener, errorListener);
    }

    public FastJsonRequest(int method, String url, Class<T> clazz,
                           Map<String, String> headers, HttpListenerWithHeaders<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mClazz = clazz;
        this.mHeaders = headers;
        this.mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A non-null map replaces the base headers wholesale, with no merging. Null keeps whatever
        // the base class returns.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    private void saveHeaders(NetworkResponse response) {
        Map<String, String> headers = response.headers;
        this.mResponseHeaders = headers;
    }

    @Override
    protected void deliverResponse(T response) {

        mListener.onResponse(response, mResponseHeaders);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // deliverResponse receives only the parsed object, so the headers have to be kept here
            // for it to forward.
            saveHeaders(response);
            // The charset comes from the Content-Type header. When that names none, Volley's
            // default charset is used.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The cache headers from the same response decide how Volley's cache keeps this entry.
            return Response.success(
                    JSON.parseObject(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }
}
