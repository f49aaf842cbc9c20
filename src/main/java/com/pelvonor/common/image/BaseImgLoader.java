/*
 * Contract for the image library behind ImageLoaderUtil, which calls init when isInited is false
 * and then calls loadImage.
 */
package com.pelvonor.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One image loading library behind ImageLoaderUtil.
 */
public interface BaseImgLoader {

    void loadImage(Context ctx, ImageLoader img);

    Bitmap loadImageSync(Context ctx, ImageLoader img);

    void clear(ImageView iv);

    void init(Context context);

    boolean isInited();
}
