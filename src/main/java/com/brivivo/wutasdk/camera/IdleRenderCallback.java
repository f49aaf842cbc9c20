package com.brivivo.wutasdk.camera;

import com.brivivo.wutasdk.RenderCallback;

/**
 * The callback of a detached or closed preview: frames still in flight reach no caller.
 */
final class IdleRenderCallback implements RenderCallback {

    IdleRenderCallback(CameraPreview preview) {
    }

    @Override
    public void onSurfaceRenderFinished() {
    }
}
