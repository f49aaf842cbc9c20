/*
 * Holds one liker's uid and avatar as a plain serializable bean, with no checks on either value.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * A user who liked a dynamic.
 */
public class Likes_info implements Serializable {
    /**
     * uid is an int, so it reads 0, not null, until it is set.
     */
    private int uid;
    private String avatar;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
