/*
 * Carries the diamond rank as one list of rows. Each row is a ListBean with plain String fields
 * and no logic of its own. The list field is null until setList is called, so readers must check
 * it before iterating. Rows keep whatever order the list was given in.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The diamond rank.
 */
public class DiamondRankList implements Serializable {
    /**
     * setList stores the caller's list by reference without copying it, so later changes to that
     * list show here.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One row of the diamond rank. Ranks 1 to 5 carry a prize; button_click "0" greys the claim
     * button.
     */
    public static class ListBean implements Serializable {
        private String uid;
        /**
         * rank_number, score and prize_money are all text, so sorting or summing them needs
         * parsing first; as text, "10" sorts before "9".
         */
        private String rank_number;
        private String avatar;
        private String nickname;
        private String score;
        private String prize_money;
        private String button_text;
        /**
         * Kept as text like the other fields, so a check must compare against the string "0", not
         * the number 0.
         */
        private String button_click;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getRank_number() {
            return rank_number;
        }

        public void setRank_number(String rank_number) {
            this.rank_number = rank_number;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getPrize_money() {
            return prize_money;
        }

        public void setPrize_money(String prize_money) {
            this.prize_money = prize_money;
        }

        public String getButton_text() {
            return button_text;
        }

        public void setButton_text(String button_text) {
            this.button_text = button_text;
        }

        public String getButton_click() {
            return button_click;
        }

        public void setButton_click(String button_click) {
            this.button_click = button_click;
        }
    }
}
