package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * A user's VIP state. level is "0" for none; end_at is the end time in unix seconds as text.
 */
public class Vip_data implements Serializable {
    private String level;
    private String name;
    private String end_at;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnd_at() {
        return end_at;
    }

    public void setEnd_at(String end_at) {
        this.end_at = end_at;
    }
}
