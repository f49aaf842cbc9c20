/*
 * Wraps the offered backgrounds in one list of Image entries.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the room backgrounds offered.
 */
public class RoomBackgroundList implements Serializable {
    /**
     * Starts as an empty list, so reads before any set return an empty list rather than null;
     * setting null undoes that.
     */
    private List<Image> default_room_background_list = new ArrayList<>();

    public List<Image> getDefault_room_background_list() {
        return default_room_background_list;
    }

    public void setDefault_room_background_list(List<Image> default_room_background_list) {
        this.default_room_background_list = default_room_background_list;
    }
}
