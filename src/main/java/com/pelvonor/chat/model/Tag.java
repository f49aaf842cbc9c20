/*
 * Holds one profile label as three text fields: id, name and category.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * A profile label. category names its group (user-made labels use "自定义").
 */
public class Tag implements Serializable {
    /**
     * Text, not a number, so ids are compared with equals; == only checks whether two references
     * are the same String object.
     */
    private String id;
    private String name;
    private String category;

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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
