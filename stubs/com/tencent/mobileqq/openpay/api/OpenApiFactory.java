// Stand-in for the QQ wallet pay SDK's com.tencent.mobileqq.openpay.api.OpenApiFactory, which is
// not served here. Billing stand-in: the IOpenApi it gives finds no mobile QQ, so nothing is paid.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;

public class OpenApiFactory {

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                return false;
            }

            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                return false;
            }
        };
    }
}
