/*
 * Holds one room member's profile values and a group of boolean and int flags as a mutable bean.
 * Each private field is read and written only through its own getter and setter, which return or
 * store the value exactly as given. There is no validation, default, derived value or link between
 * fields, so any rule about what a level, state or flag value means lives in the code that fills
 * or reads this object.
 */
package com.pelvonor.chat.model;

public class Room_User_Info {

    /**
     * Unset fields keep Java defaults: 0 for every int and false for every boolean flag. A reader
     * therefore can't tell a field that was never set from one set to 0 or false.
     */
    private int age;
    /**
     * The String fields start as null and the setters accept null, so callers must check before
     * using them.
     */
    private String avatar;
    private boolean can_kick;
    private boolean can_shut_up;
    private String city;
    private String constellation;
    private int gender;
    private String introduction;
    private boolean is_fav;
    private String nickname;
    /**
     * The setter keeps the very Vip_data reference it is given, so later changes made to that
     * object through another reference show up here too.
     */
    private Vip_data vip_data;
    private String province;
    private String sign;
    private int wealth_level;
    private int live_level;
    /**
     * is_admin is an int rather than a boolean, and any int passes through setIs_admin and
     * getIs_admin unchanged. Like shut_up_state, room_in_talk and state, its allowed values are
     * not checked here.
     */
    private int is_admin;
    private int shut_up_state;
    private boolean can_lock;
    private boolean can_stop_live;
    private int room_in_talk;
    private String remark_name;
    /**
     * in_room is a String, not a boolean or int, so its value is stored and returned as text
     * without any parsing.
     */
    private String in_room;

    private boolean can_invite_talk;
    private boolean can_close_seat;
    private boolean can_mute_seat;
    private int state;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isCan_kick() {
        return can_kick;
    }

    public void setCan_kick(boolean can_kick) {
        this.can_kick = can_kick;
    }

    public boolean isCan_shut_up() {
        return can_shut_up;
    }

    public void setCan_shut_up(boolean can_shut_up) {
        this.can_shut_up = can_shut_up;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * This boolean getter is named is_fav() rather than following the isCan_... pattern of the
     * others, so code that looks getters up by name has to use this exact name.
     */
    public boolean is_fav() {
        return is_fav;
    }

    public void setIs_fav(boolean is_fav) {
        this.is_fav = is_fav;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Vip_data getVip_data() {
        return vip_data;
    }

    public void setVip_data(Vip_data vip_data) {
        this.vip_data = vip_data;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int wealth_level) {
        this.wealth_level = wealth_level;
    }

    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    public int getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    public int getShut_up_state() {
        return shut_up_state;
    }

    public void setShut_up_state(int shut_up_state) {
        this.shut_up_state = shut_up_state;
    }

    public boolean isCan_lock() {
        return can_lock;
    }

    public void setCan_lock(boolean can_lock) {
        this.can_lock = can_lock;
    }

    public boolean isCan_stop_live() {
        return can_stop_live;
    }

    public void setCan_stop_live(boolean can_stop_live) {
        this.can_stop_live = can_stop_live;
    }

    public int getRoom_in_talk() {
        return room_in_talk;
    }

    public void setRoom_in_talk(int room_in_talk) {
        this.room_in_talk = room_in_talk;
    }

    public String getRemark_name() {
        return remark_name;
    }

    public void setRemark_name(String remark_name) {
        this.remark_name = remark_name;
    }

    public String getIn_room() {
        return in_room;
    }

    public void setIn_room(String in_room) {
        this.in_room = in_room;
    }

    public boolean isCan_invite_talk() {
        return can_invite_talk;
    }

    public void setCan_invite_talk(boolean can_invite_talk) {
        this.can_invite_talk = can_invite_talk;
    }

    public boolean isCan_close_seat() {
        return can_close_seat;
    }

    public void setCan_close_seat(boolean can_close_seat) {
        this.can_close_seat = can_close_seat;
    }

    public boolean isCan_mute_seat() {
        return can_mute_seat;
    }

    public void setCan_mute_seat(boolean can_mute_seat) {
        this.can_mute_seat = can_mute_seat;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
