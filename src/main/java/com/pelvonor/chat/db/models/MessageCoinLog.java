/*
 * Realm stores one row of this class per id, linking a message's unique id and a user id to that
 * message's coin log. The getters and setters only read and write the four fields; nothing here
 * parses the log or checks the ids.
 */
package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The coin log (as JSON text) of a chat message, moved over from the old SQLite store.
 */
public class MessageCoinLog extends RealmObject {
    /**
     * Realm allows only one row for each id value.
     */
    @PrimaryKey
    private long id;
    private String msg_uniqueId;
    private String user_id;
    /**
     * Kept as raw text; it is neither parsed nor checked here.
     */
    private String coin_log;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsg_uniqueId() {
        return msg_uniqueId;
    }

    public void setMsg_uniqueId(String msg_uniqueId) {
        this.msg_uniqueId = msg_uniqueId;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCoin_log() {
        return coin_log;
    }

    public void setCoin_log(String coin_log) {
        this.coin_log = coin_log;
    }
}
