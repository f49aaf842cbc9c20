package com.pelvonor.common.image;

import android.widget.ImageView;

/**
 * One image request: what to load, where to show it and how. Built with ImageLoader.Builder and
 * run by ImageLoaderUtil.
 */
public class ImageLoader {

    private final String url;
    private final ImageView imgView;
    private final int placeHolder;
    private final ImageSize imageSize;
    private final LoadImgListener loadImgListener;

    private ImageLoader(Builder builder) {
        this.url = builder.url;
        this.imgView = builder.imgView;
        this.placeHolder = builder.placeHolder;
        this.imageSize = builder.imageSize;
        this.loadImgListener = builder.loadImgListener;
    }

    public String getUrl() {
        return url;
    }

    public ImageView getImgView() {
        return imgView;
    }

    public int getPlaceHolder() {
        return placeHolder;
    }

    public ImageSize getImageSize() {
        return imageSize;
    }

    public LoadImgListener getLoadImgListener() {
        return loadImgListener;
    }

    /**
     * 0 loads whatever the network (1 would download only on wifi and otherwise show the disk
     * cache alone). No request of the app asks for the wifi-only strategy.
     */
    public int getWifiStrategy() {
        return 0;
    }

    /**
     * No request of the app asks for a circular crop; drawee views are rounded by the loader.
     */
    public boolean isCircular() {
        return false;
    }

    public static class Builder {
        private String url;
        private ImageView imgView;
        private int placeHolder;
        private ImageSize imageSize;
        private LoadImgListener loadImgListener;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder imgView(ImageView imgView) {
            this.imgView = imgView;
            return this;
        }

        public Builder placeHolder(int placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        public Builder imageSize(ImageSize imageSize) {
            this.imageSize = imageSize;
            return this;
        }

        public Builder loadImgListener(LoadImgListener loadImgListener) {
            this.loadImgListener = loadImgListener;
            return this;
        }

        public ImageLoader build() {
            return new ImageLoader(this);
        }
    }
}
