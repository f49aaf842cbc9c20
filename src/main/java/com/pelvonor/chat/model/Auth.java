package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Identity check state of a user. time is when the check was passed (unix seconds), 0 when not.
 */
public class Auth implements Serializable {
    private int time;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
