/*
 * Pays through QQ Wallet by asking the server for a payment link and opening it in the web view.
 * Both entry points first use the QQ open API to check that mobile QQ is installed and supports
 * the pay API, and stop with a toast otherwise. startPay then registers the order through
 * doPayStart and requests the link without waiting for that request. vipPay is reached after
 * startVipPay has registered the order, so it only requests the link.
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
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import org.json.JSONObject;

public class QWalletPayHelper extends BasePay {

    final String TAG = "QWalletPayHelper";
    /**
     * App id used to get the QQ open API instance for both checks.
     */
    final String APP_ID = Constants._TENCENT_APP_ID_;

    public void startPay(Activity activity, final int price, int pay_config_id, int number, User.PayTypeListBean payTypeListBean) {
        // The checks run before the activity is stored or any order is sent, so a missing or
        // outdated QQ creates no server order.
        IOpenApi openApi = OpenApiFactory.getInstance(activity, APP_ID);
        //检查手机QQ是否安装
        if (!openApi.isMobileQQInstalled()) {
            ToastUtils.getInstance().showToast(activity, "请先安装手机QQ", 0).show();
            return;
        }

        //检查手机QQ是否支持支付
        if (!openApi.isMobileQQSupportApi("pay")) {
            ToastUtils.getInstance().showToast(activity, "请先更新手机QQ", 0).show();
            return;
        }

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
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The link is read from data.code_url; a response that showErrorCode flags, or
                    // one missing either key, opens nothing.
                    if (!MySingleton.showErrorCode(activity, response)) {
                        if (response.has("data")) {
                            JSONObject jsonData = response.getJSONObject("data");
                            if (jsonData.has("code_url")) {
                                MyWebView.getInstance().setBack_text("").setTitle("跳转").setUrl(jsonData.getString("code_url")).show(activity);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A network failure after the retries shows nothing to the user.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void vipPay(Activity activity, final int price, String cporderid, User.PayTypeListBean payTypeListBean) {
        // The checks are repeated here because startVipPay in BasePay calls vipPay without them,
        // after the order is already registered on the server.
        IOpenApi openApi = OpenApiFactory.getInstance(activity, APP_ID);
        //检查手机QQ是否安装
        if (!openApi.isMobileQQInstalled()) {
            ToastUtils.getInstance().showToast(activity, "请先安装手机QQ", 0).show();
            return;
        }

        //检查手机QQ是否支持支付
        if (!openApi.isMobileQQSupportApi("pay")) {
            ToastUtils.getInstance().showToast(activity, "请先更新手机QQ", 0).show();
            return;
        }
        // 开始支付
        doPay(activity, price, payTypeListBean);
    }
}
