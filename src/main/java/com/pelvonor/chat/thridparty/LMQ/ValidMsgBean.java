package com.pelvonor.chat.thridparty.LMQ;

import java.io.Serializable;
import java.util.HashSet;

/**
 * Who may see a room chat message. hide 1 hides it from everyone but show_uid; otherwise it is
 * hidden only from hide_uid.
 */
public class ValidMsgBean implements Serializable {
    private int hide;
    private HashSet<String> show_uid;
    private HashSet<String> hide_uid;

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public HashSet<String> getShow_uid() {
        return show_uid;
    }

    public void setShow_uid(HashSet<String> show_uid) {
        this.show_uid = show_uid;
    }

    public HashSet<String> getHide_uid() {
        return hide_uid;
    }

    public void setHide_uid(HashSet<String> hide_uid) {
        this.hide_uid = hide_uid;
    }
}
