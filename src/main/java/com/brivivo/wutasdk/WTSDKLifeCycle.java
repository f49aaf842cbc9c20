package com.brivivo.wutasdk;

import android.content.Context;

/**
 * The SDK's lifecycle, driven by the screen that shows the camera. validateCode is the
 * three-int code the native library checks.
 */
public interface WTSDKLifeCycle {

    void start(Context ctx, int[] validateCode);

    void resume(Context ctx, int[] validateCode);

    void pause();

    void destroy();
}
