package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * The app's own WeChat pay ("wx"): the server makes a prepay order for the price and the app
 * hands it to WeChat as a PayReq. The payment itself happens in WeChat; this helper only starts
 * it, and an order WeChat does not take stays unpaid.
 */
public class WeChatPayHelper extends BasePay {
    private static final String TAG = "WeChatPayHelper";

    public void startPay(final Activity activity, final int price, final int pay_config_id, final int number, User.PayTypeListBean payTypeListBean) {
        this.activity = activity;
        long uid = PreferenceManager.getInstance().getUserId();
        //这种是本地支付时候的订单生成方式
        String oid = System.currentTimeMillis() + "_" + uid;
        doPayStart(oid, pay_config_id, payTypeListBean.getCode(), price, number);
        doPay(activity, price, oid, payTypeListBean);
    }

    /**
     * Asks the server for the prepay order of oid and sends it to WeChat.
     */
    private void doPay(final Activity activity, int price, String oid, User.PayTypeListBean payTypeListBean) {
        String url = ApiUtils.getApiPayTo("&sys_pay_type=" + payTypeListBean.getCode() + "&oid=" + oid + "&rmb=" + price);
        PopLoading.getInstance().setText(activity.getString(R.string.pop_loading)).show(activity);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        PopLoading.getInstance().hide(activity);
                        try {
                            if (!MySingleton.showErrorCode(activity, response) && response.has("data")) {
                                sendPayReq(activity, response.getJSONObject("data"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.getInstance().showToast(activity, "支付失败，请稍后再试");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(activity);
                ToastUtils.getInstance().showToast(activity, activity.getString(R.string.no_network_tips));
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * data holds the prepay order as WeChat takes it: appid, partnerid, prepayid, noncestr,
     * timestamp, package and sign.
     */
    private void sendPayReq(Activity activity, JSONObject data) throws Exception {
        PayReq req = new PayReq();
        req.appId = data.getString("appid");
        req.partnerId = data.getString("partnerid");
        req.prepayId = data.getString("prepayid");
        req.nonceStr = data.getString("noncestr");
        req.timeStamp = data.getString("timestamp");
        req.packageValue = data.getString("package");
        req.sign = data.getString("sign");
        // The pay result comes back to the app under the order's app id.
        Constants._APP_ID_WECHAT_PAY_ = req.appId;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId, false);
        api.registerApp(req.appId);
        if (!api.sendReq(req)) {
            Log.e(TAG, "sendPayReq: WeChat did not take the order");
            ToastUtils.getInstance().showToast(activity, "支付失败，请稍后再试");
        }
    }

    @Override
    public void vipPay(final Activity activity, final int price, final String cporderid, User.PayTypeListBean payTypeListBean) {
        // The order was registered by startVipPay under cporderid.
        this.activity = activity;
        doPay(activity, price, cporderid, payTypeListBean);
    }
}
