package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * One job of the job_list the profile editor offers; the chosen name is sent back as "job".
 */
public class Job implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
