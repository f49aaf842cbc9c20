package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * A sticker of the beauty panel: url is its icon, filename the sticker to load.
 */
public class VideoEffect implements Serializable {
    private String url;
    private String filename;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
