package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * A receiver of a gift sent to several mics. Two receivers are equal when their uid is.
 */
public class Group implements Serializable {
    private String uid;
    private String nickname;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Group)) {
            return false;
        }
        return uid == null ? ((Group) o).uid == null : uid.equals(((Group) o).uid);
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
