/*
 * Opens a WeChat top-up page in the web view after using the WeChat SDK to check that WeChat is
 * installed and supports the API. isWXAppInstalled returns true when payment must stop, and both
 * entry points bail out in that case. startPay also registers the order through doPayStart before
 * opening the page.
 */
package com.pelvonor.chat.thridparty.pay;

import android.app.Activity;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.Constants;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShengWxPayHelper extends BasePay {
    public void startPay(final Activity activity, final int price, int pay_config_id, int number, User.PayTypeListBean payTypeListBean) {
        // True means WeChat is missing or too old and a toast has already been shown, so no order
        // is registered.
        if (isWXAppInstalled(activity)) {
            return;
        }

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
        MyWebView.getInstance().setTitle("充值").setUrl(url).show(activity);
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

    @Override
    public void vipPay(Activity activity, int price, String cporderid, User.PayTypeListBean payTypeListBean) {
        // Proceeds only when the check returns false, the same rule startPay applies.
        if (!isWXAppInstalled(activity)) {
            doPay(activity, price, payTypeListBean);
        }
    }
}
