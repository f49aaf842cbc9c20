/*
 * Holds one incoming-call prompt as plain data: the caller's uid, nickname, avatar and live level,
 * a video chat price, the text shown and two timing values. No logic links the fields, and the
 * timing fields are plain ints with no checks.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * An incoming call shown as bait. first_at is when to show it first and refresh_time how often
 * to ask again, both in seconds.
 */
public class FakeAVChatInfo implements Serializable {
    /**
     * uid is a long here, while other models in this package use String or int ids, so comparing
     * them needs a conversion.
     */
    private long uid;
    private String nickname;
    private String avatar;
    private int live_level;
    private int video_chat_price;
    private String content;
    /**
     * Both values are in seconds, so they need multiplying by 1000 to serve as a millisecond
     * delay; a first_at of 30 gives 30000 ms.
     */
    private int first_at;
    /**
     * A refresh_time of 0, the int default, is not rejected here.
     */
    private int refresh_time;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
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

    public int getLive_level() {
        return live_level;
    }

    public void setLive_level(int live_level) {
        this.live_level = live_level;
    }

    public int getVideo_chat_price() {
        return video_chat_price;
    }

    public void setVideo_chat_price(int video_chat_price) {
        this.video_chat_price = video_chat_price;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFirst_at() {
        return first_at;
    }

    public void setFirst_at(int first_at) {
        this.first_at = first_at;
    }

    public int getRefresh_time() {
        return refresh_time;
    }

    public void setRefresh_time(int refresh_time) {
        this.refresh_time = refresh_time;
    }
}
