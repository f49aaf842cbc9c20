package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * A gif face of the chat's face panel.
 */
public class Gif_face implements Serializable {
    private String filename;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
