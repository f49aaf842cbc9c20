/*
 * Starts a WeChat payment through a web channel. startPay builds a local order id, passes it to
 * doPayStart, then requests the channel URL with the price and the common API query. The page URL
 * from the JSON reply opens in the app's web view. A loading popup stays up from the request until
 * the reply or the error. vipPay skips the order step and goes straight to the request.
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

/**
 * WeChat pay through the channel's web page ("xqt_wx_wap"): the channel's URL answers with the
 * page of the order, which is opened in the app's web view; paying happens on that page.
 */
public class XqtWebWXPayHelper extends BasePay {

    public void startPay(final Activity activity, final int price, final int pay_config_id, final int number, User.PayTypeListBean payTypeListBean) {
        this.activity = activity;
        // The order id joins the current milliseconds and the user id, for example 1234_42, so ids
        // differ per user and per millisecond.
        long uid = PreferenceManager.getInstance().getUserId();
        //这种是本地支付时候的订单生成方式
        String oid = System.currentTimeMillis() + "_" + uid;
        doPayStart(oid, pay_config_id, payTypeListBean.getCode(), price, number);
        doPay(activity, price, payTypeListBean);
    }

    private void doPay(Activity activity, int price, User.PayTypeListBean payTypeListBean) {
        // The channel URL must accept an appended query; price 30 adds "&rmb=30" after the common
        // parameters.
        String url = payTypeListBean.getUrl() + ApiUtils.getApiPayCommon() + "&rmb=" + price;
        payToWx(activity, url);
    }

    private void payToWx(final Activity activity, String url) {
        PopLoading.getInstance().setText(activity.getString(R.string.pop_loading)).show(activity);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        PopLoading.getInstance().hide(activity);
                        try {
                            // The page is read only when showErrorCode reports no error code and
                            // the reply carries "data".
                            if (!MySingleton.showErrorCode(activity, response) && response.has("data")) {
                                // data is the page's URL, or an object holding it under "url".
                                JSONObject data = response.optJSONObject("data");
                                String pageUrl = data != null ? data.optString("url", null) : response.getString("data");
                                // A missing or empty page URL opens nothing and shows no message.
                                if (pageUrl != null && !pageUrl.isEmpty()) {
                                    MyWebView.getInstance().setTitle("充值").setUrl(pageUrl).show(activity);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only hides the popup, and the user gets no message.
                PopLoading.getInstance().hide(activity);
            }
        });
        // Volley grows the timeout by itself each retry with multiplier 1, so the four attempts
        // wait 5, 10, 20 and 40 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void vipPay(final Activity activity, final int price, final String cporderid, User.PayTypeListBean payTypeListBean) {
        // cporderid is unused and doPayStart is not called here.
        doPay(activity, price, payTypeListBean);
    }
}
