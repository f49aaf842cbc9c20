// Stand-in for the QQ wallet pay SDK's com.tencent.mobileqq.openpay.api.IOpenApi, which is not
// served here. Billing stand-in: there is no mobile QQ on this machine, so it answers that QQ is
// not installed and supports no API, and no payment can start or be marked paid.
package com.tencent.mobileqq.openpay.api;

public interface IOpenApi {

    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String apiName);
}
