package com.pelvonor.common.image;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Stages of one image load, reported by the loaders with the URI and the target view (null when
 * the load has no view).
 */
public interface LoadImgListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
