package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * A photo of a user's album or of a chat message. public_at is when it was made public (0 while
 * it waits for review); price is what a private photo costs in coins.
 */
public class Photo implements Serializable {
    private int id;
    private int uid;
    private String filename;
    private String cover;
    private long price;
    private long public_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getPublic_at() {
        return public_at;
    }

    public void setPublic_at(long public_at) {
        this.public_at = public_at;
    }
}
