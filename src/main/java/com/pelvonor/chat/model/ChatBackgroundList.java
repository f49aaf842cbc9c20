/*
 * Holds one page of backgrounds as a list of Image entries, read through the getter.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the chat backgrounds offered.
 */
public class ChatBackgroundList implements Serializable {
    /**
     * Starts empty, so a reply lacking the key still gives a list to loop over; the setter can
     * still store null.
     */
    private List<Image> default_chat_background_list = new ArrayList<>();

    public List<Image> getDefault_chat_background_list() {
        return default_chat_background_list;
    }

    public void setDefault_chat_background_list(List<Image> default_chat_background_list) {
        this.default_chat_background_list = default_chat_background_list;
    }
}
