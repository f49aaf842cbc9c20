/*
 * Serializable holder of the matched host's profile and the room, stream and chat data a viewer
 * needs to join her date. Every field is a plain private value with a getter and setter, and
 * nothing is derived. Unset numbers stay 0 and unset strings and the topic list stay null. Being
 * Serializable lets the whole object be passed at once.
 */
package com.pelvonor.chat.modules.speeddating.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The host a viewer was matched with. id is the host's uid; home_id her room; dating_loading_time
 * the loading animation in ms; dating_next_time the seconds to the next match.
 */
public class JoinDating implements Serializable {
    /**
     * The uid is a string while home_id is an int, so compare each in its own type.
     */
    private String id;
    private int home_id;
    private String nickname;
    private String avatar;
    private String city;
    private int age;
    private String sign;
    /**
     * An int flag rather than a boolean; 0 when unset.
     */
    private int is_fav;
    /**
     * A long, so large prices do not overflow; 0 when unset.
     */
    private long video_chat_price;
    private String dating_cover;
    private String room_enter_cover;
    private String dating_play_url;
    /**
     * Kept as a string, in the same form as StartDating's mic.
     */
    private String mic;
    private String room_chat_server;
    /**
     * The getter returns this list itself, not a copy, so edits through it change this object.
     */
    private ArrayList<String> dating_server_topic;
    /**
     * The two timers use different units. A loading time of 3000 means 3 s, but a dating_next_time
     * of 30 means 30 s, so convert before comparing or scheduling them together.
     */
    private long dating_loading_time;
    private int dating_next_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getHome_id() {
        return home_id;
    }

    public void setHome_id(int home_id) {
        this.home_id = home_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    public long getVideo_chat_price() {
        return video_chat_price;
    }

    public void setVideo_chat_price(long video_chat_price) {
        this.video_chat_price = video_chat_price;
    }

    public String getDating_cover() {
        return dating_cover;
    }

    public void setDating_cover(String dating_cover) {
        this.dating_cover = dating_cover;
    }

    public String getRoom_enter_cover() {
        return room_enter_cover;
    }

    public void setRoom_enter_cover(String room_enter_cover) {
        this.room_enter_cover = room_enter_cover;
    }

    public String getDating_play_url() {
        return dating_play_url;
    }

    public void setDating_play_url(String dating_play_url) {
        this.dating_play_url = dating_play_url;
    }

    public String getMic() {
        return mic;
    }

    public void setMic(String mic) {
        this.mic = mic;
    }

    public String getRoom_chat_server() {
        return room_chat_server;
    }

    public void setRoom_chat_server(String room_chat_server) {
        this.room_chat_server = room_chat_server;
    }

    public ArrayList<String> getDating_server_topic() {
        return dating_server_topic;
    }

    public void setDating_server_topic(ArrayList<String> dating_server_topic) {
        this.dating_server_topic = dating_server_topic;
    }

    public long getDating_loading_time() {
        return dating_loading_time;
    }

    public void setDating_loading_time(long dating_loading_time) {
        this.dating_loading_time = dating_loading_time;
    }

    public int getDating_next_time() {
        return dating_next_time;
    }

    public void setDating_next_time(int dating_next_time) {
        this.dating_next_time = dating_next_time;
    }
}
