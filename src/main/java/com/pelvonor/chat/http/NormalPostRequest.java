/*
 * Volley builds the POST body from getParams, decodes the reply bytes into a JSONObject in
 * parseNetworkResponse, then hands the result to deliverResponse. A bad charset or malformed JSON
 * becomes a ParseError, which Volley passes to the error listener instead.
 */
package com.pelvonor.chat.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Volley POST of form parameters (application/x-www-form-urlencoded) whose reply is a JSON
 * object.
 */
public class NormalPostRequest extends Request<JSONObject> {

    private final Map<String, String> mParams;
    private final Response.Listener<JSONObject> mListener;

    public NormalPostRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        this.mParams = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes this map as the body; a null or empty map sends no body at all.
        return mParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with utf-8 used when none is named;
            // the reply's cache headers are kept for Volley's cache.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // With a null listener the parsed reply is simply dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
