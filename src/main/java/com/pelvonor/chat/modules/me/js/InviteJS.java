/*
 * Lets a WebView page start an invitation share. The constructor queues a request for the current
 * user's inviter share info, and the answer fills link, image, title and intro, which are fields
 * LKJSObject supplies. When the page calls createInvite, a message goes to a Handler, which calls
 * showSharePopWindow on the handler's thread. The share fields are only set once the network
 * answer arrives, so an earlier call uses whatever values they held then.
 */
package com.pelvonor.chat.modules.me.js;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.webview.LKJSObject;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.thridparty.openqq.QQLoginHelper;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class InviteJS extends LKJSObject{
    /**
     * Bound to the looper of the thread that constructs this object, which is where
     * showSharePopWindow ends up running.
     */
    private MyHandler handler = new MyHandler();

    public InviteJS(Context mContxt) {
        super(mContxt);
        // The context is cast to Activity, so constructing this object with any other kind of
        // Context throws ClassCastException.
        qqLoginHelper = new QQLoginHelper((Activity) mContxt);
        initData();
    }

    @JavascriptInterface
    public void createInvite() {
        // JavaScript interface methods run on a thread the WebView owns, not the UI thread, so the
        // work is passed to handler instead of being done here.
        Message message = Message.obtain();
        message.what = 101;
        handler.sendMessage(message);
    }

    private void initData(){
        // The user id is appended to the key; for example, user 42 gives
        // inviter_share_info&inviter=42, and ApiUtils builds the URL from that.
        String params = "inviter_share_info&inviter=" + PreferenceManager.getInstance().getUserId();
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONObject inviter_share_info = jsonObject.getJSONObject("inviter_share_info");
                    // A missing key throws, and the exception is caught below, leaving the later
                    // fields as they were; for example, with no title in the answer, link and
                    // image are set but title and intro are not.
                    link = inviter_share_info.getString("link");
                    image = inviter_share_info.getString("image");
                    title = inviter_share_info.getString("title");
                    intro = inviter_share_info.getString("intro");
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
        // Each attempt has a 5 s timeout, and the multiplier of 1.0 keeps it at 5 s; there are up
        // to 3 retries, so at most four attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 101 matches the what set in createInvite, and other codes are ignored.
                // Exceptions from the popup are caught so they do not leave handleMessage.
                case 101:
                    try {
                        showSharePopWindow();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
