/*
 * Starts a top-up by registering the order with the server through doPayStart and then, without
 * waiting for that request, opening the provider's pay page in the in-app web view. The VIP path
 * only opens the page. The page URL is the pay type's URL, followed by the shared pay parameters
 * and the amount.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;

public class AibeiPayHelper extends BasePay {

    public void startPay(final Activity activity, final int price, int pay_config_id, int number, User.PayTypeListBean payTypeListBean) {
        this.activity = activity;
        long uid = PreferenceManager.getInstance().getUserId();
        // The order id joins the current time in milliseconds and the user id, so time 1000 and
        // user 42 give 1000_42.
        final String oid = System.currentTimeMillis() + "_" + uid;
        doPayStart(oid, pay_config_id, payTypeListBean.getCode(), price, number);
        // 开始支付
        doPay(activity, price, payTypeListBean);
    }

    public void doPay(final Activity activity, final int price, User.PayTypeListBean payTypeListBean) {
        String params = ApiUtils.getApiPayCommon() + "&rmb=" + price;
        String url = payTypeListBean.getUrl() + params;
        MyWebView.getInstance().setTitle("充值").setUrl(url).show(activity);
    }

    @Override
    public void vipPay(final Activity activity, int price, String cporderid, User.PayTypeListBean payTypeListBean) {
        doPay(activity, price, payTypeListBean);
    }

}
