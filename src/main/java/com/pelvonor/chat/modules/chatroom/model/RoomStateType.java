package com.pelvonor.chat.modules.chatroom.model;

/**
 * What the user is doing in a room. getValue() is sent as created_in_action when leaving the room
 * and with the heartbeat.
 */
public enum RoomStateType {
    STATE_UNKNOWN("unknown"),
    ROOM_LIVE("live"),
    ROOM_VOICE("voice"),
    ROOM_WANT_TALK("want_talk"),
    ROOM_TALK("talk");

    private final String value;

    RoomStateType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
