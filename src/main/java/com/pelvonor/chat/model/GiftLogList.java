/*
 * Holds one page of gift history as two separate lists, received gifts in gift_log_list and sent
 * ones in send_gift_log_list, both using the same GiftLogListBean row type. Both lists start
 * empty, so a fresh page has no rows rather than null, unless a setter stores null. Each row holds
 * a user's uid, nickname and avatar, the gift's name and file, a count and a created_at value.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the gifts a user received and sent.
 */
public class GiftLogList implements Serializable {
    private ArrayList<GiftLogListBean> gift_log_list = new ArrayList<>();
    /**
     * The same row type serves both directions, so a row alone does not say whether it was
     * received or sent; only the list that holds it does.
     */
    private ArrayList<GiftLogListBean> send_gift_log_list = new ArrayList<>();

    public ArrayList<GiftLogListBean> getGift_log_list() {
        return gift_log_list;
    }

    public void setGift_log_list(ArrayList<GiftLogListBean> gift_log_list) {
        this.gift_log_list = gift_log_list;
    }

    public ArrayList<GiftLogListBean> getSend_gift_log_list() {
        return send_gift_log_list;
    }

    public void setSend_gift_log_list(ArrayList<GiftLogListBean> send_gift_log_list) {
        this.send_gift_log_list = send_gift_log_list;
    }

    /**
     * One gift log row.
     */
    public static class GiftLogListBean implements Serializable {
        private int uid;
        private String nickname;
        private String avatar;
        private String name;
        private String filename;
        private int number;
        /**
         * created_at is a raw long whose unit is not fixed here, and it is not formatted for
         * display.
         */
        private long created_at;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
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

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public long getCreated_at() {
            return created_at;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }
    }
}
