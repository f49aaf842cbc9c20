/*
 * Reports a click event through a GET to the user/click endpoint, but only if the click id is
 * enabled. It keeps a persistent random identifier in PreferenceManager and creates it on first
 * use. It then hashes a salt, the click id, the identifier, a device id and the time in seconds
 * into a key. The request is queued on Volley, and its responses and errors are only logged.
 */
package com.pelvonor.chat.utils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.common.log.Log;

import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class BuriedPointHelper {

    public static final String TAG = BuriedPointHelper.class.getSimpleName();

    public static void doBuriedPoint(String clickId) {
        Set<String> enableClick = PreferenceManager.getInstance().getEnableClick();
        // A null set reports every click id; a non-null set limits reporting to its members, so an
        // empty set reports nothing.
        if (enableClick == null || enableClick.contains(clickId)) {
            String uuid = PreferenceManager.getInstance().getBuriedPointUuid();
            if (uuid.isEmpty()) {
                uuid = UUID.randomUUID().toString() + System.currentTimeMillis();
                PreferenceManager.getInstance().setBuriedPointUuid(uuid);
            }
            String did = OtherUtils.getPsuedoUniqueID();
            // Seconds, unlike the millisecond _mtime in the common block.
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            String key = OtherUtils.md5_code("YOUR_CLICK_SALT" + clickId + uuid + did + time);
            String api = "&click_id=" + clickId + "&uuid=" + uuid + "&did=" + did + "&time=" + time + "&key=" + key;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(ApiUtils.getApiUserClick(api), null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.w(TAG, "onResponse: " + response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                }
            });
            // Starts with a 5,000 ms timeout and allows up to 3 retries; with multiplier 1 Volley
            // doubles the timeout on each retry, giving 10, 20 and 40 s.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
            Log.w(TAG, "click_id:" + clickId + "  uuid:" + uuid + "  did:" + did + "  time:" + time + "  key:" + key);
        }
    }
}
