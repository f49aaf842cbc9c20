/*
 * Holds one fished-out bottle as plain data: its id and text as strings, plus a nested UserBean
 * for the person who threw it. No field is validated. The thrower is a separate object that stays
 * null until setUser is called, so readers need a null check before using it.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * A bottle fished out, with its thrower.
 */
public class DriftBottle implements Serializable {
    private String id;
    private String content;
    private UserBean user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    /**
     * gender is "1" male, "2" female.
     */
    public static class UserBean implements Serializable {
        private String id;
        private String nickname;
        private String avatar;
        /**
         * gender is text while age is an int, so gender tests compare strings, and an age that is
         * never set stays 0.
         */
        private String gender;
        private int age;
        /**
         * This is a String, not a number, so it cannot be compared or sorted as a time without
         * parsing.
         */
        private String last_online_at_text;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getLast_online_at_text() {
            return last_online_at_text;
        }

        public void setLast_online_at_text(String last_online_at_text) {
            this.last_online_at_text = last_online_at_text;
        }
    }
}
