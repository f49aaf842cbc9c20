package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The gift a visitor must send to get a contact (QQ, WeChat or phone). id is the gift id as text.
 */
public class Contact_gift implements Serializable {
    private String id;
    private String name;
    private String filename;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
