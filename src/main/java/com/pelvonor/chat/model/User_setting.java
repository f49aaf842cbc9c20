/*
 * Holds ten on-off switches of a user's settings as plain ints, each with an unchecked getter and
 * setter pair, so nothing keeps a value to 1 or 0: a setter given 2 stores 2, and the reader
 * decides how to treat it. No method reads another field, so the switches are independent and may
 * be set in any order.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The user's switches, each 1 on and 0 off.
 */
public class User_setting implements Serializable {
    /**
     * A new instance has every field at the int default 0, so all ten switches read as off until
     * they are set.
     */
    private int voice_notice;
    private int vibration_notice;
    private int show_location;
    private int show_inviter;
    private int get_mass_msg;
    private int show_gift_log;
    private int show_send_gift_log;
    private int show_income;
    private int video_online;
    private int voice_online;

    public int getVoice_notice() {
        return voice_notice;
    }

    public void setVoice_notice(int voice_notice) {
        this.voice_notice = voice_notice;
    }

    public int getVibration_notice() {
        return vibration_notice;
    }

    public void setVibration_notice(int vibration_notice) {
        this.vibration_notice = vibration_notice;
    }

    public int getShow_location() {
        return show_location;
    }

    public void setShow_location(int show_location) {
        this.show_location = show_location;
    }

    public int getShow_inviter() {
        return show_inviter;
    }

    public void setShow_inviter(int show_inviter) {
        this.show_inviter = show_inviter;
    }

    /**
     * The doubled get comes from adding the get prefix to the field name get_mass_msg as it
     * stands.
     */
    public int getGet_mass_msg() {
        return get_mass_msg;
    }

    public void setGet_mass_msg(int get_mass_msg) {
        this.get_mass_msg = get_mass_msg;
    }

    public int getShow_gift_log() {
        return show_gift_log;
    }

    public void setShow_gift_log(int show_gift_log) {
        this.show_gift_log = show_gift_log;
    }

    public int getShow_send_gift_log() {
        return show_send_gift_log;
    }

    public void setShow_send_gift_log(int show_send_gift_log) {
        this.show_send_gift_log = show_send_gift_log;
    }

    public int getShow_income() {
        return show_income;
    }

    public void setShow_income(int show_income) {
        this.show_income = show_income;
    }

    public int getVideo_online() {
        return video_online;
    }

    public void setVideo_online(int video_online) {
        this.video_online = video_online;
    }

    public int getVoice_online() {
        return voice_online;
    }

    public void setVoice_online(int voice_online) {
        this.voice_online = voice_online;
    }
}
