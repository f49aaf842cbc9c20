package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * A province (or city) offered by the profile editor.
 */
public class Province implements Serializable {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
