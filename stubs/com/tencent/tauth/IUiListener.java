// Stand-in for the QQ sign-in SDK's com.tencent.tauth.IUiListener, which is not served here:
// Tencent of stubs/ reports sign-in and share results through it.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
