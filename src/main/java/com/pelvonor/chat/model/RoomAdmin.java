/*
 * Wraps the room's admin users in one list field, which is null until set and stored without
 * copying.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The admins of a voice room.
 */
public class RoomAdmin implements Serializable {
    private List<User> room_admin;

    public List<User> getRoom_admin() {
        return room_admin;
    }

    public void setRoom_admin(List<User> room_admin) {
        this.room_admin = room_admin;
    }
}
