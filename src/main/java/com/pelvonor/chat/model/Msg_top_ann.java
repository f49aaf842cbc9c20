package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The notice pinned above the conversation list. type_id holds the URL opened on a tap.
 */
public class Msg_top_ann implements Serializable {
    private int id;
    private String content;
    private String type_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }
}
