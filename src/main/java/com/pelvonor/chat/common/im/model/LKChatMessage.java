/*
 * Holds one entry of a conversation list: the peer's uid, nickname and avatar, a nested
 * last-message record, last time, unread count, sort settings, chat type, list id, update time and
 * a send flag. Apart from getters and setters, the only logic is equality, which compares uid
 * alone. Two entries for the same peer therefore match whatever their other fields hold.
 */
package com.pelvonor.chat.common.im.model;

public class LKChatMessage {

    private long uid;
    private String nickname;
    private String avatar;
    private LastMsgBean last_msg;
    private long last_time;
    private int unreads;
    private int sort;
    private boolean can_sort;
    private String chat_type;
    private String chat_list_id;
    private long updated_at;
    private boolean isSendScuess;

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

    public LastMsgBean getLast_msg() {
        return last_msg;
    }

    public void setLast_msg(LastMsgBean last_msg) {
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

    public String getChat_list_id() {
        return chat_list_id;
    }

    public void setChat_list_id(String chat_list_id) {
        this.chat_list_id = chat_list_id;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public boolean isSendScuess() {
        return isSendScuess;
    }

    public void setSendScuess(boolean sendScuess) {
        isSendScuess = sendScuess;
    }

    /**
     * Only uid is compared, so List.contains, indexOf and remove find an entry by peer alone. For
     * example, uid 42 with 3 unreads equals uid 42 with 0 unreads, so a fresher copy can locate
     * and replace the old one.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null and for other types, so equals(null) returns false instead
        // of throwing.
        if (obj instanceof LKChatMessage) {
            LKChatMessage datingMessage = (LKChatMessage) obj;
            if (getUid() == datingMessage.getUid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plain holder for the last message's content, its data type and any unsent draft text, all
     * kept as strings with no parsing or checks.
     */
    public static class LastMsgBean {

        private String content;
        private String data_type;
        private String draft;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getData_type() {
            return data_type;
        }

        public void setData_type(String data_type) {
            this.data_type = data_type;
        }

        public String getDraft() {
            return draft;
        }

        public void setDraft(String draft) {
            this.draft = draft;
        }
    }

}
