package com.brivivo.wutasdk.view;

/**
 * Hears of a display view's surface: a SurfaceHolder or a SurfaceTexture, as the view has.
 */
public interface SurfaceCallback {

    void onSurfaceChanged(Object surface, int width, int height);

    void onSurfaceDestroyed(Object surface);
}
