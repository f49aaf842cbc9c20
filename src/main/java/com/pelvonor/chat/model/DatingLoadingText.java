/*
 * Holds a list of loading text strings behind a plain getter and setter that store and return it
 * as given.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class DatingLoadingText {

    private List<String> dating_loading_text;

    public List<String> getDating_loading_text() {
        return dating_loading_text;
    }

    public void setDating_loading_text(List<String> dating_loading_text) {
        this.dating_loading_text = dating_loading_text;
    }
}
