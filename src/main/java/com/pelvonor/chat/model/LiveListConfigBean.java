package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * One tab of the live list; the types are kept joined by commas.
 */
public class LiveListConfigBean implements Serializable {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
