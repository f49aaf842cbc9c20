package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the users the logged-in user blocked.
 */
public class Black_list implements Serializable {
    private List<User> black_list;

    public List<User> getBlack_list() {
        return black_list;
    }

    public void setBlack_list(List<User> black_list) {
        this.black_list = black_list;
    }
}
