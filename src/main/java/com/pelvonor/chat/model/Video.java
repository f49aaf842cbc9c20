package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * A video of a user's album or of a chat message. length is in milliseconds; public_at is when it
 * was made public (0 while it waits for review); price is what it costs in coins.
 */
public class Video implements Serializable {
    private int id;
    private String filename;
    private String cover;
    private String cover_filename;
    private int length;
    private long price;
    private long public_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getCover_filename() {
        return cover_filename;
    }

    public void setCover_filename(String cover_filename) {
        this.cover_filename = cover_filename;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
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
