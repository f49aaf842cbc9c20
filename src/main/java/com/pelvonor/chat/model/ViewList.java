package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the users who viewed the logged-in user.
 */
public class ViewList implements Serializable {
    private ArrayList<User> view_list;

    public ArrayList<User> getView_list() {
        return view_list;
    }

    public void setView_list(ArrayList<User> view_list) {
        this.view_list = view_list;
    }
}
