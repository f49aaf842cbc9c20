/*
 * Serializable holder with plain getters and setters and nothing derived. The three daily figures
 * are kept as strings, so callers must parse them before doing arithmetic. Each visitor is a
 * nested DataBean.
 */
package com.pelvonor.chat.modules.speeddating.model;

import com.pelvonor.chat.model.Vip_data;
import java.io.Serializable;
import java.util.List;

/**
 * The host's speed dating figures of today and the users who came to her room.
 */
public class HomeUserListBean implements Serializable {
    /**
     * A figure never set stays null, not "0"; the same holds for the other two.
     */
    private String today_money;
    private String today_view_count;
    private String today_chat_count;
    /**
     * Null until set. The getter returns the list itself, so changes made through it change this
     * bean.
     */
    private List<DataBean> data;

    public String getToday_money() {
        return today_money;
    }

    public void setToday_money(String today_money) {
        this.today_money = today_money;
    }

    public String getToday_view_count() {
        return today_view_count;
    }

    public void setToday_view_count(String today_view_count) {
        this.today_view_count = today_view_count;
    }

    public String getToday_chat_count() {
        return today_chat_count;
    }

    public void setToday_chat_count(String today_chat_count) {
        this.today_chat_count = today_chat_count;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One visitor: a string id, an avatar and VIP data, each null when absent.
     */
    public static class DataBean implements Serializable {
        private String id;
        private String avatar;
        private Vip_data vip_data;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public Vip_data getVip_data() {
            return vip_data;
        }

        public void setVip_data(Vip_data vip_data) {
            this.vip_data = vip_data;
        }
    }
}
