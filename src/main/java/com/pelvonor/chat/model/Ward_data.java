package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * A user's guard ("protect") state. level is "0" for none; end_day is the days left.
 */
public class Ward_data implements Serializable {
    private String level;
    private String name;
    private String end_day;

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

    public String getEnd_day() {
        return end_day;
    }

    public void setEnd_day(String end_day) {
        this.end_day = end_day;
    }
}
