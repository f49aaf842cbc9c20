package com.pelvonor.chat.modules.chatroom.model;

import com.pelvonor.chat.model.Vip_data;
import java.io.Serializable;

/**
 * A bullet that flies across a live room: who sent it and what it says.
 */
public class Danmu implements Serializable {
    private long uid;
    private int gender;
    private int live_level;
    private int wealth_level;
    private String nickname;
    private String content;
    private String avatar;
    private Vip_data vip_data;

    public Danmu(long uid, int gender, int live_level, int wealth_level, String nickname, String content, String avatar, Vip_data vip_data) {
        this.uid = uid;
        this.gender = gender;
        this.live_level = live_level;
        this.wealth_level = wealth_level;
        this.nickname = nickname;
        this.content = content;
        this.avatar = avatar;
        this.vip_data = vip_data;
    }

    public long getUid() {
        return uid;
    }

    public int getGender() {
        return gender;
    }

    public int getLive_level() {
        return live_level;
    }

    public int getWealth_level() {
        return wealth_level;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public String getAvatar() {
        return avatar;
    }

    public Vip_data getVip_data() {
        return vip_data;
    }
}
