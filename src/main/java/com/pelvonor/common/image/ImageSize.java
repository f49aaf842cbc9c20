package com.pelvonor.common.image;

/**
 * Target width and height in pixels of a load.
 */
public class ImageSize {

    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
