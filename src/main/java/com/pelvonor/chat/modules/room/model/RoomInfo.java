package com.pelvonor.chat.modules.room.model;

import java.io.Serializable;

/**
 * One room setting changed, pushed over the room chat: key is "room_pwd", "remove_room_pwd",
 * "room_title", "room_background" or "room_notice", value its new value.
 */
public class RoomInfo implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
