// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask, which is not served here. Billing
// stand-in: there is no Alipay here, so every payment answers unpaid, the user-cancelled result
// {"resultStatus": "6001", "result": "", "memo": ...}, and nothing can mark an order as paid. The
// order info is kept as given.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String STATUS_USER_CANCELLED = "6001";

    private final Activity activity;
    private String lastOrderInfo;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_USER_CANCELLED);
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
