package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * New visitors since the last look: their count as text and the latest of them.
 */
public class ViewNew implements Serializable {
    private String count;
    private ArrayList<User> view_list;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public ArrayList<User> getView_list() {
        return view_list;
    }

    public void setView_list(ArrayList<User> view_list) {
        this.view_list = view_list;
    }
}
