package com.brivivo.wutasdk.camera;

import android.view.Surface;

/**
 * An encode surface and the size frames are drawn to it at.
 */
final class SurfaceTarget {

    final int width;
    final int height;

    SurfaceTarget(Surface surface, int width, int height) {
        this.width = width;
        this.height = height;
    }
}
