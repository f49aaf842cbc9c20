// Stand-in for the QQ sign-in SDK's com.tencent.tauth.UiError, which is not served here: why a
// sign-in or share call of Tencent (stubs/) failed.
package com.tencent.tauth;

public class UiError {

    public int errorCode;

    public String errorMessage;

    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
