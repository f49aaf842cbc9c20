/*
 * Holds app-wide settings in one bean: seven text fields and one int field, none of them checked
 * here.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * App-wide settings from the user info's sys_config, kept in PreferenceManager.
 */
public class SysConfig implements Serializable {
    /**
     * Each String field reads null until set, so a reader should call equals on the constant side
     * to avoid a NullPointerException.
     */
    private String first_menu;
    /**
     * The show_ fields are text, not booleans, so whoever reads them compares their values as
     * strings.
     */
    private String show_live_girl_level;
    private String show_dating_girl_level;
    private String show_chat_price;
    private String show_dating_price;
    private String show_girl_income;
    /**
     * The only int field. It reads 0 when never set, not null, so an absent value cannot be told
     * apart from an explicit 0.
     */
    private int need_locate_permit;
    /**
     * Plain text kept as given; nothing here trims or checks it.
     */
    private String copy_text;

    public String getFirst_menu() {
        return first_menu;
    }

    public void setFirst_menu(String first_menu) {
        this.first_menu = first_menu;
    }

    public String getShow_live_girl_level() {
        return show_live_girl_level;
    }

    public void setShow_live_girl_level(String show_live_girl_level) {
        this.show_live_girl_level = show_live_girl_level;
    }

    public String getShow_dating_girl_level() {
        return show_dating_girl_level;
    }

    public void setShow_dating_girl_level(String show_dating_girl_level) {
        this.show_dating_girl_level = show_dating_girl_level;
    }

    public String getShow_chat_price() {
        return show_chat_price;
    }

    public void setShow_chat_price(String show_chat_price) {
        this.show_chat_price = show_chat_price;
    }

    public String getShow_dating_price() {
        return show_dating_price;
    }

    public void setShow_dating_price(String show_dating_price) {
        this.show_dating_price = show_dating_price;
    }

    public String getShow_girl_income() {
        return show_girl_income;
    }

    public void setShow_girl_income(String show_girl_income) {
        this.show_girl_income = show_girl_income;
    }

    public int getNeed_locate_permit() {
        return need_locate_permit;
    }

    public void setNeed_locate_permit(int need_locate_permit) {
        this.need_locate_permit = need_locate_permit;
    }

    public String getCopy_text() {
        return copy_text;
    }

    public void setCopy_text(String copy_text) {
        this.copy_text = copy_text;
    }
}
