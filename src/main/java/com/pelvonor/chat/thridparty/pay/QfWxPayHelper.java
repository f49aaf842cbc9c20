/*
 * Opens a scan-to-pay page in the web view, built from the pay type's URL, the shared pay
 * parameters and the amount. startPay first registers the order through doPayStart, while vipPay
 * only opens the page.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;

public class QfWxPayHelper extends BasePay {
    public void startPay(Activity activity, final int price, int pay_config_id, int number, User.PayTypeListBean payTypeListBean) {
        long uid = PreferenceManager.getInstance().getUserId();
        final String oid = System.currentTimeMillis() + "_" + uid;
        doPayStart(oid, pay_config_id, payTypeListBean.getCode(), price, number);
        // 开始支付
        doPay(activity, price, payTypeListBean);
    }

    private void doPay(final Activity activity, final int price, User.PayTypeListBean payTypeListBean) {
        // The amount goes in as rmb, so price 30 appends &rmb=30 after the shared parameters.
        String payListUrl = ApiUtils.getApiPayCommon() + "&rmb=" + price;
        String url = payTypeListBean.getUrl() + payListUrl;
        MyWebView.getInstance().setTitle("扫码支付").setUrl(url).show(activity);
    }

    @Override
    public void vipPay(Activity activity, int price, String cporderid, User.PayTypeListBean payTypeListBean) {
        doPay(activity, price, payTypeListBean);
    }
}
