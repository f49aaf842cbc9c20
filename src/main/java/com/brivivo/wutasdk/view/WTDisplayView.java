package com.brivivo.wutasdk.view;

/**
 * A view the SDK shows its frames in. A callback set while the view has a surface hears of it at
 * once; null removes the callback.
 */
public interface WTDisplayView {

    void setSurfaceCallback(SurfaceCallback callback);
}
