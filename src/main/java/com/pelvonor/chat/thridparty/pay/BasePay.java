/*
 * Holds the order-registration requests shared by the pay helpers. doPayStart sends the order to
 * the server's pay-start API and only reports errors, so callers continue without waiting for it.
 * startVipPay registers a VIP order and calls the subclass's vipPay only once the server accepts
 * it, passing the same order id. Both send Volley requests with a 5000 ms timeout and three
 * retries.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public abstract class BasePay {
    private static final String TAG = "BasePay";
    /**
     * Read by doPayStart's response handler, so it holds whatever activity a subclass last
     * assigned before the call.
     */
    protected Activity activity;

    public void doPayStart(String oid, int pay_config_id, String sys_pay_type, int price, int number) {
        // Query fragment appended to the pay-start API: code ali, oid 1000_42, price 30, number 2
        // and config 5 give &sys_pay_type=ali&oid=1000_42&price=30&number=2&pay_config_id=5.
        String api = "&sys_pay_type=" + sys_pay_type + "&oid=" + oid + "&price=" + price + "&number=" + number + "&pay_config_id=" + pay_config_id;
        String start_url = ApiUtils.getApiPayStart(api);
        JsonObjectRequest startRequest = new JsonObjectRequest(start_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    MySingleton.showErrorCode(activity, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        startRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(startRequest);
    }

    public void startVipPay(final Activity activity, final int price, String type_id, int number, int pay_config_id, User.PayTypeListBean payTypeListBean) {
        long uid = PreferenceManager.getInstance().getUserId();
        // The order id is the time in milliseconds, an underscore and the user id; it is also
        // passed to vipPay as cporderid.
        final String oid = System.currentTimeMillis() + "_" + uid;
        String api = "&type=vip&oid=" + oid + "&sys_pay_type=" + payTypeListBean.getCode() + "&type_id=" + type_id + "&price=" + price + "&number=" + number + "&pay_config_id=" + pay_config_id;
        String start_url = ApiUtils.getApiPayStart(api);
        JsonObjectRequest startRequest = new JsonObjectRequest(start_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(activity, response)) {
                        // The amount charged is the unit price times the count, so price 30 and
                        // number 2 charge 60; a response that showErrorCode flags stops the flow
                        // before this call.
                        vipPay(activity, price * number, oid, payTypeListBean);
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
        startRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(startRequest);
    }

    public abstract void vipPay(Activity activity, int price, String cporderid, User.PayTypeListBean payTypeListBean);
}
