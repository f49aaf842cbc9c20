package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * A room's announcement (the user info's "ann").
 */
public class RoomAnnounce implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
