/*
 * Pays through the Alipay SDK: the server is asked for an order string, PayTask hands that string
 * to Alipay on a worker thread, and the outcome is shown as a toast. startPay first registers the
 * order through doPayStart and then fetches the order string without waiting for that request.
 * vipPay skips the registration because startVipPay in BasePay has already done it. The activity
 * field must be set before doAliPay runs, since the worker thread reads the field rather than a
 * parameter.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * 支付宝支付
 */
public class AliPayHelper extends BasePay{

    public void startPay(final Activity activity, final int price, int pay_config_id, int number, User.PayTypeListBean payTypeListBean) {
        // Stored for doPayStart's response handler and for doAliPay, which both read the field
        // rather than this parameter.
        this.activity = activity;
        long uid = PreferenceManager.getInstance().getUserId();
        final String oid = System.currentTimeMillis() + "_" + uid;
        doPayStart(oid, pay_config_id, payTypeListBean.getCode(), price, number);
        // 开始支付
        doPay(activity, price, payTypeListBean);
    }

    private void doPay(final Activity activity, final int price, User.PayTypeListBean payTypeListBean) {
        String payListUrl = ApiUtils.getApiPayCommon() + "&rmb=" + price;
        String url = payTypeListBean.getUrl() + payListUrl;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The data field is taken as the order string only when showErrorCode returns
                    // false; a missing field throws and is caught below, so nothing is paid.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        String orderInfo = response.getString("data");
                        doAliPay(orderInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("msp", "order info request failed: " + error);
                ToastUtils.getInstance().showToast(activity, "支付失败");
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void doAliPay(final String orderInfo) {
        // payV2 blocks until the user leaves the Alipay flow, so it runs on a new thread; toasts
        // are posted back with runOnUiThread because they touch the UI.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                PayResult payResult = new PayResult(result);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.getInstance().showToast(activity, "支付成功");
                        }
                    });

                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.getInstance().showToast(activity, "支付失败");
                        }
                    });
                }
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void vipPay(Activity activity, int price, String cporderid, User.PayTypeListBean payTypeListBean) {
        // Set here because doAliPay reads the field, and this path does not pass through startPay.
        this.activity = activity;
        doPay(this.activity, price, payTypeListBean);
    }

}
