package com.renredex.imagepicker.bean;

/**
 * A picture on the device: its file path, file name and the time it was added (seconds, as the
 * media store gives it, or 0 when unknown).
 */
public class ImageItem {

    public String path;
    public String name;
    public long time;

    public ImageItem(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }
}
