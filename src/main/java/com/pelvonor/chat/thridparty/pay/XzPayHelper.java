/*
 * Starts a payment by recording a locally made order id through the base class, then fetching a
 * payment page URL from the server and opening it in an in-app web view. startPay records the
 * order before it calls doPay; vipPay goes straight to doPay. doPay sends every pay type, whatever
 * its code, to payToWx, whose listener reads the page URL from the reply's data field as a plain
 * string.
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

public class XzPayHelper extends BasePay {

    public void startPay(final Activity activity, final int price, final int pay_config_id, final int number, User.PayTypeListBean payTypeListBean) {
        this.activity = activity;
        long uid = PreferenceManager.getInstance().getUserId();
        //这种是本地支付时候的订单生成方式
        String oid = System.currentTimeMillis() + "_" + uid;
        doPayStart(oid, pay_config_id, payTypeListBean.getCode(), price, number);
        doPay(activity, price, payTypeListBean);
    }

    /**
     * 具体支付
     *
     * @param activity
     * @param price
     */
    public void doPay(Activity activity, int price, User.PayTypeListBean payTypeListBean) {
        // The pay type's url is the prefix, followed by the common pay parameters and then the
        // price as rmb, so a price of 30 ends the URL with &rmb=30.
        String ServiceOid = ApiUtils.getApiPayCommon() + "&rmb=" + price;
        String url = payTypeListBean.getUrl() + ServiceOid;
        payToWx(activity, url);
    }

    private void payToWx(final Activity activity, String url) {
        PopLoading.getInstance().setText(activity.getString(R.string.pop_loading)).show(activity);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(activity, response)) {
                                if (response.has("data")) {
                                    // Here data holds the URL itself as a string, not an object
                                    // with a url key.
                                    String url = response.getString("data");
                                    MyWebView.getInstance().setTitle("充值")
                                            .setUrl(url)
                                            .show(activity);
                                    PopLoading.getInstance().hide(activity);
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
        // With a 5000 ms start, three retries and a multiplier of 1, each timeout doubles, giving
        // attempts of 5, 10, 20 and 40 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void vipPay(final Activity activity, final int price, final String cporderid, User.PayTypeListBean payTypeListBean) {
        // Skips doPayStart, so no order id is made, and cporderid is not read.
        doPay(activity, price, payTypeListBean);
    }
}
