package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The single row (id 1) holding when offline messages were last fetched.
 */
public class LKChatMessageLastTime extends RealmObject {
    @PrimaryKey
    private int id;
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
