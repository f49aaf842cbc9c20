/*
 * Implements BaseImgLoader on top of the Universal Image Loader singleton, which loads rely on
 * init to configure. init installs a downloader that fetches over OkHttp with HttpDns resolution.
 * It chooses disk-cached defaults with a weak memory cache when read-storage permission is
 * granted, and memory-only defaults otherwise. It falls back to the library's default
 * configuration if setup leaves the singleton uninitialised. loadImage either displays straight
 * into the view or, when a listener is given, forwards each loading stage to it; loadImageSync
 * blocks for a bitmap, and clear recycles the bitmap the view currently shows.
 */
package com.pelvonor.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvonor.common.http.HttpDns;
import com.pelvonor.common.permission.PermissionManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UilImgLoader implements BaseImgLoader {

    @Override
    public void loadImage(Context ctx, ImageLoader img) {
        if (img.getLoadImgListener() != null) {
            loadImage(ctx, img, img.getLoadImgListener());
        } else {
            // One placeholder id serves for loading, an empty URI and failure alike. RGB_565 and
            // power-of-two sampling keep decoded bitmaps small, and resetViewBeforeLoading clears
            // the previous image first.
            int restId = img.getPlaceHolder();
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(true)
                    .showImageOnFail(restId)
                    .showImageForEmptyUri(restId)
                    .showImageOnLoading(restId)
                    .build();
            // The image is fetched asynchronously and shown in the view when ready, with no
            // callback to the caller.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(img.getUrl(), img.getImgView(), displayImageOptions);
        }
    }

    @Override
    public Bitmap loadImageSync(Context ctx, ImageLoader img) {
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .showImageOnFail(img.getPlaceHolder())
                .showImageForEmptyUri(img.getPlaceHolder())
                .showImageOnLoading(img.getPlaceHolder())
                .build();
        // Without a size, null is passed and the target size is left to the library.
        com.nostra13.universalimageloader.core.assist.ImageSize is = null;
        if (img.getImageSize() != null) {
            is = new com.nostra13.universalimageloader.core.assist.ImageSize(img.getImageSize().width, img.getImageSize().height);
        }
        // Blocks the calling thread until the bitmap is decoded, returning null if loading fails.
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(img.getUrl(), is, displayImageOptions);
    }

    @Override
    public void clear(ImageView iv) {
        releaseImageViewResouce(iv);
    }

    /**
     * 释放ImageView中的资源，优化性能
     */
    private void releaseImageViewResouce(ImageView imageView) {
        // A null view or a non-bitmap drawable is ignored. The drawable stays set on the view, and
        // a bitmap that is already recycled is not recycled again.
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
            Bitmap bmp = bmpDrawable.getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    @Override
    public void init(Context ctx) {
        ImageLoaderConfiguration config;
        try {
            // The permission only chooses between the two configurations below. Both use 3
            // threads, FIFO order, a 480x800 limit for in-memory sizes, one cached size per image
            // and the OkHttp downloader.
            if (PermissionManager.hasPermission(ctx, "android.permission.READ_EXTERNAL_STORAGE")) {
                // creates the cache directory on external storage
                getImgCachePathDir();
                // Here 2000 caps the number of disk cache files, and the weak memory cache holds
                // bitmaps by weak reference. The defaults skip memory and use disk, but they apply
                // only when a call gives no options, and every load in this class passes its own.
                config = new ImageLoaderConfiguration.Builder(ctx)
                        .memoryCacheExtraOptions(480, 800)
                        .threadPoolSize(3)
                        .threadPriority(Thread.NORM_PRIORITY - 1)
                        .tasksProcessingOrder(QueueProcessingType.FIFO)
                        .denyCacheImageMultipleSizesInMemory()
                        .memoryCache(new WeakMemoryCache())
                        .diskCacheFileCount(2000)
                        .imageDownloader(new DownloadImageFromNetWork(ctx))
                        .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                                .cacheInMemory(false)
                                .cacheOnDisk(true)
                                .build())
                        .writeDebugLogs()
                        .build();
            } else {
                // Without the permission, the default options turn the disk cache off and memory
                // caching on.
                config = new ImageLoaderConfiguration.Builder(ctx)
                        .memoryCacheExtraOptions(480, 800)
                        .threadPoolSize(3)
                        .threadPriority(Thread.NORM_PRIORITY - 1)
                        .tasksProcessingOrder(QueueProcessingType.FIFO)
                        .denyCacheImageMultipleSizesInMemory()
                        .imageDownloader(new DownloadImageFromNetWork(ctx))
                        .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(false)
                                .build())
                        .writeDebugLogs()
                        .build();
            }
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If configuration threw or left the singleton uninitialised, the library defaults are
        // installed so that later loads still find a configured loader.
        if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(ctx));
        }
    }

    @Override
    public boolean isInited() {
        // Reflects the singleton's state, so it is true once init or its default fallback has
        // succeeded.
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited();
    }

    /**
     * A view-bound request goes through displayImage, which also shows the image. Without a view,
     * loadImage only decodes, and the requested size is used only on that branch. Each callback
     * forwards the URI and view the library reports, and the trailing null leaves out a progress
     * listener.
     */
    private void loadImage(Context ctx, final ImageLoader img, final LoadImgListener loadImgListener) {
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(img.getPlaceHolder())
                .showImageForEmptyUri(img.getPlaceHolder())
                .showImageOnFail(img.getPlaceHolder())
                .build();
        com.nostra13.universalimageloader.core.assist.ImageSize is = null;
        if (img.getImageSize() != null) {
            is = new com.nostra13.universalimageloader.core.assist.ImageSize(img.getImageSize().width, img.getImageSize().height);
        }
        if (img.getImgView() != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(img.getUrl(), img.getImgView(), displayImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (loadImgListener != null) {
                        loadImgListener.onLoadingStarted(imageUri, view);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (loadImgListener != null) {
                        loadImgListener.onLoadingFailed(imageUri, view);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadImgListener != null) {
                        loadImgListener.onLoadingComplete(imageUri, view, loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (loadImgListener != null) {
                        loadImgListener.onLoadingCancelled(imageUri, view);
                    }
                }
            }, null);
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(img.getUrl(), is, displayImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (loadImgListener != null) {
                        loadImgListener.onLoadingStarted(imageUri, view);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (loadImgListener != null) {
                        loadImgListener.onLoadingFailed(imageUri, view);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadImgListener != null) {
                        loadImgListener.onLoadingComplete(imageUri, view, loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (loadImgListener != null) {
                        loadImgListener.onLoadingCancelled(imageUri, view);
                    }
                }
            }, null);
        }
    }

    /**
     * Builds the path external storage/chat/img_cache and creates the directory if it is missing.
     * Any failure is printed, and the path is returned even when the directory could not be made.
     */
    public static String getImgCachePathDir() {
        String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuffer pathDir = new StringBuffer();
        pathDir.append(sdCard).append(File.separator).append("chat").append(File.separator).append("img_cache");
        try {
            File dir = new File(pathDir.toString());
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pathDir.toString();
    }

    /**
     * Replaces the library's network fetch with OkHttp, resolving hosts through HttpDns and
     * reusing the base downloader's read and connect timeouts in milliseconds.
     */
    private static class DownloadImageFromNetWork extends BaseImageDownloader {

        public DownloadImageFromNetWork(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
            InputStream is = null;
            try {
                OkHttpClient client = new OkHttpClient();
                OkHttpClient newClient = client.newBuilder().dns(HttpDns.getInstance()).readTimeout(readTimeout, TimeUnit.MILLISECONDS).connectTimeout(connectTimeout, TimeUnit.MILLISECONDS).build();
                Request request = new Request.Builder().url(imageUri).build();
                Response response = newClient.newCall(request).execute();
                // A non-success status returns null without throwing, while any exception below
                // is rethrown as an IOException. Callers get null only for HTTP errors.
                if (!response.isSuccessful()) {
                    // Closing the body releases the connection before null is returned.
                    response.body().close();
                    return null;
                }
                is = response.body().byteStream();
            } catch (Exception e) {
                e.printStackTrace();
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
            return is;
        }
    }
}
