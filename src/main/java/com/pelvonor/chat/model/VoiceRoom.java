/*
 * Holds one voice room of the index list as plain fields, with getters and setters that store
 * values as given. Every scalar is a String, room_lock and online_count included, so a test such
 * as room_lock being "1" or a comparison of counts is a string compare or parse done by the
 * reader. tag is a list of strings that stays null when it is not set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * A voice room of the index list. uid is the owner's id and the room id; room_lock is "1" when a
 * password is needed.
 */
public class VoiceRoom implements Serializable {
    private String uid;
    private String avatar;
    private String room_title;
    private String room_cover;
    private String room_enter_cover;
    private String room_lock;
    private String online_count;
    private String sign;
    /**
     * The setter keeps the list it is handed rather than a copy, so later changes to that list
     * show through getTag.
     */
    private List<String> tag;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRoom_title() {
        return room_title;
    }

    public void setRoom_title(String room_title) {
        this.room_title = room_title;
    }

    public String getRoom_cover() {
        return room_cover;
    }

    public void setRoom_cover(String room_cover) {
        this.room_cover = room_cover;
    }

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    public String getRoom_lock() {
        return room_lock;
    }

    public void setRoom_lock(String room_lock) {
        this.room_lock = room_lock;
    }

    public String getOnline_count() {
        return online_count;
    }

    public void setOnline_count(String online_count) {
        this.online_count = online_count;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public List<String> getTag() {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }
}
