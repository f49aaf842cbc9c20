package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The top of a room's fans rank pushed over the chat.
 */
public class RoomRankTop implements Serializable {
    private List<User> list;

    public List<User> getList() {
        return list;
    }

    public void setList(List<User> list) {
        this.list = list;
    }
}
