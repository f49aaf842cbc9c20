/*
 * Starts a payment whose channel depends on the pay type code. Code ali opens the pay URL directly
 * in the web view; any other code first fetches a payment page URL and referer from the server.
 * startPay registers the order through doPayStart and then pays at once, while vipPay goes
 * straight to doPay. A loading popup covers the wait for the server's answer.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class PullMiPayHelper extends BasePay {

    public void startPay(final Activity activity, final int price, int pay_config_id, int number, User.PayTypeListBean payTypeListBean) {
        this.activity = activity;
        long uid = PreferenceManager.getInstance().getUserId();
        final String oid = System.currentTimeMillis() + "_" + uid;
        doPayStart(oid, pay_config_id, payTypeListBean.getCode(), price, number);
        // 开始支付
        doPay(activity, price, payTypeListBean);
    }

    public void doPay(final Activity activity, final int price, User.PayTypeListBean payTypeListBean) {
        String params = ApiUtils.getApiPayCommon() + "&rmb=" + price;
        String url = payTypeListBean.getUrl() + params;
        // The match ignores case, so ALI and Ali also take the web view path.
        if (payTypeListBean.getCode().equalsIgnoreCase("ali")) {
            payToAli(activity, url);
        } else {
            payToWx(activity, url);
        }
    }

    private void payToAli(final Activity activity, String url) {
        MyWebView.getInstance().setTitle("充值").setUrl(url).show(activity);
    }

    private void payToWx(final Activity activity, String url) {
        // Shown before the request and hidden only in the success branch below, after the web view
        // has been opened.
        PopLoading.getInstance().setText(activity.getString(R.string.pop_loading)).show(activity);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response that showErrorCode flags, or one without data, ends here and no
                    // page is opened.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        if (response.has("data")) {
                            JSONObject data = response.getJSONObject("data");
                            // Both url and referer must be present; the referer is handed to
                            // setAdditionalHttpHeaders so it is used when the pay page loads.
                            if (data.has("url") && data.has("referer")) {
                                String payUrl = data.getString("url");
                                String header = data.getString("referer");
                                MyWebView.getInstance().setBack_text("").setTitle("跳转").setUrl(payUrl).setAdditionalHttpHeaders(header).show(activity);
                                PopLoading.getInstance().hide(activity);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void vipPay(Activity activity, int price, String cporderid, User.PayTypeListBean payTypeListBean) {
        doPay(activity, price, payTypeListBean);
    }

}
