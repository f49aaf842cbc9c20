/*
 * Implements BaseImgLoader on top of Glide. loadImage picks one of three paths: a listener-driven
 * bitmap load, a plain or rounded display into the view, or a disk-cache-only load. The choice
 * depends on the request's listener, ImageLoaderUtil.wifiFlag, the wifi strategy and the network
 * type. loadImageSync blocks for a bitmap and yields null on any failure. Every request keeps the
 * memory cache on, skips animation and shows the request's placeholder. No setup is needed, so
 * init does nothing and isInited reports true.
 */
package com.pelvonor.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;
import java.io.InputStream;

public class GlideImgLoader implements BaseImgLoader {

    @Override
    public void loadImage(final Context ctx, ImageLoader img) {
        // A listener always takes precedence over the wifi rules. Without one, the disk-cache-only
        // load happens only when wifiFlag is set, the wifi strategy is 1 and the network type is
        // not 4. For example, flag on, strategy 1 and type 2 go to loadCache, while strategy 0 or
        // type 4 go to loadNormal.
        if (img.getLoadImgListener() != null) {
            loadImage(ctx, img, img.getLoadImgListener());
        } else {
            if (!ImageLoaderUtil.wifiFlag){
                loadNormal(ctx, img);
            }else if (img.getWifiStrategy() == 1){
                int networkType = ImageLoaderUtil.getNetWorkType(ctx);
                if (networkType == 4){
                    loadNormal(ctx, img);
                }else {
                    loadCache(ctx, img);
                }
            }else {
                loadNormal(ctx, img);
            }
        }
    }

    @Override
    public Bitmap loadImageSync(Context ctx, ImageLoader img) {
        Bitmap myBitmap = null;
        try {
            // Blocks until the bitmap is decoded at the requested width and height (or its original
            // size when none is given), so it must run off the main thread.
            myBitmap = Glide.with(ctx)
                    .load(img.getUrl())
                    .asBitmap()
                    .skipMemoryCache(false)
                    .dontAnimate()
                    .placeholder(img.getPlaceHolder())
                    .into(img.getImageSize() != null ? img.getImageSize().width : Target.SIZE_ORIGINAL,
                            img.getImageSize() != null ? img.getImageSize().height : Target.SIZE_ORIGINAL)
                    .get();
        } catch (Exception e) {
            // A failed load or an interruption while waiting in get() is printed here, and the
            // method then returns null.
            e.printStackTrace();
        }
        return myBitmap;
    }

    @Override
    public void clear(ImageView iv) {
        // Cancels the Glide request bound to this view and releases its resource.
        Glide.clear(iv);
    }

    /**
     * Glide needs no setup here, and isInited reports true to match.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public boolean isInited() {
        return true;
    }


    /**
     * Loads into a SimpleTarget rather than the view so that every stage reaches the listener. The
     * view, when present, is updated by hand in each callback, and the listener receives the
     * request's own URL and view.
     */
    private void loadImage(final Context ctx, final ImageLoader img, final LoadImgListener loadImgListener) {

        BitmapRequestBuilder<String, Bitmap> builder = Glide.with(ctx)
                .load(img.getUrl())
                .asBitmap()
                .skipMemoryCache(false)
                .placeholder(img.getPlaceHolder())
                .dontAnimate();

        // With a size, the bitmap is resized and center-cropped to it. Without one, the target
        // takes the image at its original size.
        if (img.getImageSize() != null) {
            builder = builder.override(img.getImageSize().width, img.getImageSize().height).centerCrop();
        }

        builder.into(new SimpleTarget<Bitmap>() {

            @Override
            public void onLoadStarted(Drawable placeholder) {
                loadImgListener.onLoadingStarted(img.getUrl(), img.getImgView());
                if (img.getImgView() != null) {
                    img.getImgView().setImageDrawable(placeholder);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                loadImgListener.onLoadingFailed(img.getUrl(), img.getImgView());
                if (img.getImgView() != null) {
                    img.getImgView().setImageDrawable(errorDrawable);
                }
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The view is set before the listener runs, so the listener sees the loaded image
                // already on screen.
                if (img.getImgView() != null) {
                    img.getImgView().setImageBitmap(resource);
                }
                loadImgListener.onLoadingComplete(img.getUrl(), img.getImgView(), resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                // Runs when Glide clears this target's request, and puts the placeholder back on
                // the view.
                loadImgListener.onLoadingCancelled(img.getUrl(), img.getImgView());
                if (img.getImgView() != null) {
                    img.getImgView().setImageDrawable(placeholder);
                }
            }
        });
    }

    private void loadNormal(final Context ctx, final ImageLoader img) {

        // Plain ImageViews that need no rounding go straight through Glide's view target with
        // center crop. Circular requests and drawee views fall to the rounded bitmap branch.
        if (!img.isCircular() && !(img.getImgView() instanceof SimpleDraweeView)) {
            Glide.with(ctx)
                    .load(img.getUrl())
                    .dontAnimate()
                    .skipMemoryCache(false)
                    .placeholder(img.getPlaceHolder())
                    .centerCrop()
                    .into(img.getImgView());
        } else {
            // Corner radii come from a drawee's rounding params; without them the image is drawn as a circle
            RoundingParams roundingParams = img.getImgView() instanceof SimpleDraweeView
                    ? ((SimpleDraweeView) img.getImgView()).getHierarchy().getRoundingParams() : null;
            final float[] corners = roundingParams != null && roundingParams.getCornersRadii() != null
                    ? roundingParams.getCornersRadii() : new float[0];

            Glide.with(ctx)
                    .load(img.getUrl())
                    .asBitmap()
                    .dontAnimate()
                    .skipMemoryCache(false)
                    .placeholder(img.getPlaceHolder())
                    .centerCrop()
                    .into(new BitmapImageViewTarget(img.getImgView()) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Overrides the default setter so the decoded bitmap is wrapped in a
                            // rounded drawable before it reaches the view.
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(ctx.getResources(), resource);
                            // Only the first radius is used, and it applies to all corners. Radii
                            // starting at 12 give a corner radius of 12, while an empty array or a
                            // first radius of 0 makes the image a circle.
                            if (corners.length > 0 && corners[0] > 0) {
                                circularBitmapDrawable.setCornerRadius(corners[0]);
                            } else {
                                circularBitmapDrawable.setCircular(true);
                            }
                            img.getImgView().setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }

    }

    // Loads from the disk cache only: the fetcher always fails, so nothing is downloaded
    private void loadCache(Context ctx, ImageLoader img) {
        // This loader replaces network loading for this one request only.
        Glide.with(ctx).using(new StreamModelLoader<String>() {
            @Override
            public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
                return new DataFetcher<InputStream>() {
                    @Override
                    public InputStream loadData(Priority priority) throws Exception {
                        // Reached only when the disk cache has no entry, so a miss makes the
                        // request fail instead of downloading.
                        throw new IOException();
                    }

                    @Override
                    public void cleanup() {

                    }

                    @Override
                    public String getId() {
                        // The URL serves as the fetcher id, which keys the disk cache lookup.
                        return model;
                    }

                    @Override
                    public void cancel() {

                    }
                };
            }
        }).load(img.getUrl())
                .skipMemoryCache(false)
                .placeholder(img.getPlaceHolder())
                .dontAnimate()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(img.getImgView());
    }
}
