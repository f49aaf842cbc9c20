package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A past search: its text (the key) and when it was made, in ms.
 */
public class SearchHistory extends RealmObject {
    @PrimaryKey
    private String name;
    private long time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
