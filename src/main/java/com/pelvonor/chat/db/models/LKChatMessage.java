/*
 * Realm-persisted record keyed by uid that holds display text, an unread count, a sort position
 * with a flag, a type string, timestamps and a draft. The sort and updated_at fields are indexed,
 * which speeds up queries that filter on them. Plain getters and setters are the only behavior.
 */
package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class LKChatMessage extends RealmObject {
    /**
     * As primary key, uid must be unique: createObject with an existing uid throws, while
     * copyToRealmOrUpdate overwrites the stored object.
     */
    @PrimaryKey
    private long uid;

    private String nickname;
    private String avatar;
    private String last_msg;
    private long last_time;
    private int unreads;
    /**
     * Indexed, so equality queries on sort avoid a full scan at the cost of slower writes.
     */
    @Index
    private int sort;
    private boolean can_sort;
    private String chat_type;
    /**
     * Indexed like sort, for queries that filter on the update time.
     */
    @Index
    private long updated_at;
    private String draft;

    /**
     * Realm needs a public no-argument constructor to build its managed proxies.
     */
    public LKChatMessage() {

    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLast_msg() {
        return last_msg;
    }

    public void setLast_msg(String last_msg) {
        this.last_msg = last_msg;
    }

    public long getLast_time() {
        return last_time;
    }

    public void setLast_time(long last_time) {
        this.last_time = last_time;
    }

    public int getUnreads() {
        return unreads;
    }

    public void setUnreads(int unreads) {
        this.unreads = unreads;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isCan_sort() {
        return can_sort;
    }

    public void setCan_sort(boolean can_sort) {
        this.can_sort = can_sort;
    }

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }
}
