package com.brivivo.wutasdk.camera;

import com.brivivo.wutasdk.RenderCallback;

/**
 * The preview's own callback until start sets the caller's: after each frame it asks for one
 * more render, so frames that arrived meanwhile are not left waiting for the next camera frame.
 */
final class PreviewRenderCallback implements RenderCallback {

    private final CameraPreview preview;

    PreviewRenderCallback(CameraPreview preview) {
        this.preview = preview;
    }

    @Override
    public void onSurfaceRenderFinished() {
        preview.requestRender();
    }
}
