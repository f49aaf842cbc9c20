package com.pelvonor.chat.common.im.IInterface;

/**
 * Result of a chat request: the reply, or an error code and text.
 */
public interface LKCallBack<T> {

    void onError(int code, String msg);

    void onSuccess(T t);
}
