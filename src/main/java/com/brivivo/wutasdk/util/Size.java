package com.brivivo.wutasdk.util;

/**
 * A width and height in pixels.
 */
public final class Size {

    public int width;
    public int height;

    public Size() {
        this(0, 0);
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void set(Size size) {
        set(size.width, size.height);
    }

    /**
     * A new size with width and height exchanged.
     */
    public Size swap() {
        return new Size(height, width);
    }

    /**
     * True when width:height equals x:y exactly, so 1920x1080 is 16:9 and 1080x1920 is not.
     */
    public boolean isRatio(int x, int y) {
        return (long) width * y == (long) height * x;
    }

    /**
     * The pixel count.
     */
    public int size() {
        return width * height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
