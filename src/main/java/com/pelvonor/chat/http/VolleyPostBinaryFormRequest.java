/*
 * Sends a Volley POST whose form fields map names to raw byte values, encoded as an
 * application/x-www-form-urlencoded body. The reply is delivered as a JSONObject. getBody builds
 * the form text with encodeParameters, and getBodyContentType names the same params encoding.
 * parseNetworkResponse decodes the reply using its charset, and deliverResponse passes the object
 * to the listener.
 */
package com.pelvonor.chat.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyPostBinaryFormRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> mListener;
    /**
     * Held by reference, so changes made to the map before Volley builds the body are sent.
     */
    private Map<String, byte[]> mMap;

    public VolleyPostBinaryFormRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, byte[]> map) {
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        this.mMap = map;
    }

    private Map<String, byte[]> getPostByteParams() {
        return mMap;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        Map<String, byte[]> params = getPostByteParams();
        // A null or empty map sends no body at all, rather than an empty string.
        if (params != null && params.size() > 0) {
            return encodeParameters(getPostByteParams(), getParamsEncoding());
        }
        return null;
    }

    private byte[] encodeParameters(Map<String, byte[]> params, String paramsEncoding) {
        StringBuilder encodeParams = new StringBuilder();
        try {
            for (Map.Entry<String, byte[]> entry : params.entrySet()) {
                // Keys and values are URL-encoded, values byte for byte. Pairs follow the map's iteration order, and each ends
                // with '&'. For example, keys "a" and "b c" give "a=…&b+c=…&".
                encodeParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodeParams.append('=');
                // ISO-8859-1 maps each byte to the character with the same code, and encoding back
                // with it restores those bytes. So a byte 0xC3 becomes "%C3" and a byte 0x20
                // becomes "+".
                encodeParams.append(URLEncoder.encode(new String(entry.getValue(), "ISO-8859-1"), "ISO-8859-1"));
                encodeParams.append('&');
            }
            // URLEncoder output is plain ASCII, so this gives one byte per character.
            return encodeParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException e) {
            // getBody may only throw AuthFailureError, so an unknown encoding name is rethrown
            // unchecked.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, e);
        }
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String json = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            // A body that is not a JSON object raises JSONException, which turns into a ParseError
            // for the error listener.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

    @Override
    public String getBodyContentType() {
        // Must name the same encoding that encodeParameters used for the keys, so the server
        // decodes them the same way.
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }
}
