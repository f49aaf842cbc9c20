/*
 * Pays through WeChat by way of the provider's server. After confirming that WeChat is installed
 * and supports the API, startPay registers the order with doPayStart and requests a pay link
 * without waiting for that request, then opens data.pay_info in the web view. isWXAppInstalled
 * returns true when payment must stop. vipPay is reached once startVipPay has registered the
 * order; it requests the link directly and skips the WeChat check.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 同乐支付(微信支付)
 */
public class TongLePayHelper extends BasePay {

    public void startPay(final Activity activity, final int price, int pay_config_id, int number, User.PayTypeListBean payTypeListBean) {
        // Stops before storing the activity or sending any request when WeChat is missing or too
        // old; the toast has already been shown.
        if (isWXAppInstalled(activity)) {
            return;
        }
        this.activity = activity;
        long uid = PreferenceManager.getInstance().getUserId();
        final String oid = System.currentTimeMillis() + "_" + uid;
        doPayStart(oid, pay_config_id, payTypeListBean.getCode(), price, number);
        doPay(activity, price, payTypeListBean);
    }

    // 微信未安装或版本不支持时提示并返回true
    private boolean isWXAppInstalled(final Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constants._APP_ID_WECHAT_, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast(activity, "请先安装微信", 0).show();
        } else if (api.getWXAppSupportAPI() == 0) {
            ToastUtils.getInstance().showToast(activity, "请先更新微信", 0).show();
        } else {
            return false;
        }
        return true;
    }

    public void doPay(final Activity activity, final int price, User.PayTypeListBean payTypeListBean) {
        // The amount is appended as rmb after the shared pay parameters, so price 30 ends the URL
        // with &rmb=30.
        String params = ApiUtils.getApiPayCommon() + "&rmb=" + price;
        String url = payTypeListBean.getUrl() + params;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only a response that showErrorCode does not flag and that carries
                    // data.pay_info opens the web view; anything else, including a JSON parse
                    // failure, ends without a message.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        if (response.has("data")) {
                            JSONObject jsonData = response.getJSONObject("data");
                            if (jsonData.has("pay_info")) {
                                String payUrl = jsonData.getString("pay_info");
                                MyWebView.getInstance()
                                        .setBack_text("")
                                        .setTitle("跳转")
                                        .setUrl(payUrl)
                                        .setAdditionalHttpHeaders(payUrl)
                                        .show(activity);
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
        // Volley retries up to three times with a 5000 ms initial timeout before the empty error
        // listener is reached.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void vipPay(Activity activity, int price, String cporderid, User.PayTypeListBean payTypeListBean) {
        doPay(activity, price, payTypeListBean);
    }

}
