/*
 * Sends a request that opens a ward at a given level for another user and, on success, shows
 * ProtectOpenSuccessPopView. A loading popup is shown before the request and hidden in both the
 * success and the error callback. The success popup takes its icon and level label from ImageRes
 * using the requested level, and its text from the name passed in.
 */
package com.pelvonor.chat.modules.protect;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class ProtectOpenView {

    public ProtectOpenView() {

    }

    public void updateProtectForNet(final Context context, String touid, final int level, int number, final String name) {
        PopLoading.getInstance().setText("加载中").show(context);

        // Query fragment for ApiUtils.getApiWardCreate, built by plain concatenation; for example
        // touid "12", level 2 and number 3 give "&to_uid=12&level=2&number=3".
        String api = "&to_uid=" + touid + "&level=" + level + "&number=" + number;
        String url = ApiUtils.getApiWardCreate(api);
        JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    PopLoading.getInstance().hide(context);
                    // The success popup is built only when showErrorCode returns false for this
                    // response.
                    if (!MySingleton.showErrorCode(context, response)) {
                        int iconResid = ImageRes.getWardLevel(String.valueOf(level));
                        String title = "您已成功开通" + ImageRes.getWardLevelString(level, context);
                        String content = "守护：" + name;
                        ProtectOpenSuccessPopView successPopView = new ProtectOpenSuccessPopView();
                        successPopView.show(context, iconResid, title, content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(context);
            }
        });
        // A 5000 ms timeout and 0 retries: a slow request goes to the error listener once instead
        // of being sent again.
        jr.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jr);
    }

}
