package com.pelvonor.chat.modules.chatroom.module;

import android.app.Activity;

/**
 * What a room's message panel and input dialog work in: the activity that shows them and the id
 * of the room whose messages they carry.
 */
public class TContainer {

    public final Activity activity;

    public final String roomId;

    public TContainer(Activity activity, String roomId) {
        this.activity = activity;
        this.roomId = roomId;
    }
}
