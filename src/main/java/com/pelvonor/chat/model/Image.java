package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * A picture by file name, used for dynamic photos, backgrounds and video cover frames. selected
 * marks the frame chosen as a cover; it is local only.
 */
public class Image implements Serializable {
    private String filename;
    private boolean selected;

    public Image() {
    }

    public Image(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
