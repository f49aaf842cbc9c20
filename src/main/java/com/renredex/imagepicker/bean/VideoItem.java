/*
 * Image entry that also carries a video duration, set through its constructor alongside path, name
 * and time.
 */
package com.renredex.imagepicker.bean;

public class VideoItem extends ImageItem {
    public long duration;

    public VideoItem(String path, String name, long time, long duration) {
        super(path, name, time);
        this.duration = duration;
    }

}
