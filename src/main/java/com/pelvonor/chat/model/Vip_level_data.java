/*
 * Describes one VIP tier as a price kept as text and a nested DayBean of daily benefits, all set
 * and read through plain accessors. Each DayBean amount is a long count paired with a String worth
 * in yuan, so the count can take part in arithmetic while the worth is shown as given; free_photo
 * is an int. Nothing checks or converts values: object fields stay null and numbers stay 0 until
 * they are set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * One VIP tier with its monthly price in yuan (as text) and its daily benefits.
 */
public class Vip_level_data implements Serializable {
    /**
     * Text, not a number: any sum or comparison of tiers needs it parsed first, and the caller
     * must handle a null or non-numeric price.
     */
    private String price;
    private DayBean day;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public DayBean getDay() {
        return day;
    }

    public void setDay(DayBean day) {
        this.day = day;
    }

    /**
     * The daily benefits of a VIP tier; each *_rmb is its worth in yuan.
     */
    public static class DayBean implements Serializable {
        /**
         * Counts are long and worths are String, so a pair such as coins 100 with coins_rmb "10"
         * keeps the display text exactly as supplied rather than recomputing it from the count.
         */
        private long coins;
        private String coins_rmb;
        private long diamond;
        private String diamond_rmb;
        private long room_bullet;
        private String room_bullet_rmb;
        private long broadcast_bullet;
        private String broadcast_bullet_rmb;
        private long speaker;
        private String speaker_rmb;
        /**
         * The only int member; a tier with no free photos leaves it at 0.
         */
        private int free_photo;

        public long getCoins() {
            return coins;
        }

        public void setCoins(long coins) {
            this.coins = coins;
        }

        public String getCoins_rmb() {
            return coins_rmb;
        }

        public void setCoins_rmb(String coins_rmb) {
            this.coins_rmb = coins_rmb;
        }

        public long getDiamond() {
            return diamond;
        }

        public void setDiamond(long diamond) {
            this.diamond = diamond;
        }

        public String getDiamond_rmb() {
            return diamond_rmb;
        }

        public void setDiamond_rmb(String diamond_rmb) {
            this.diamond_rmb = diamond_rmb;
        }

        public long getRoom_bullet() {
            return room_bullet;
        }

        public void setRoom_bullet(long room_bullet) {
            this.room_bullet = room_bullet;
        }

        public String getRoom_bullet_rmb() {
            return room_bullet_rmb;
        }

        public void setRoom_bullet_rmb(String room_bullet_rmb) {
            this.room_bullet_rmb = room_bullet_rmb;
        }

        public long getBroadcast_bullet() {
            return broadcast_bullet;
        }

        public void setBroadcast_bullet(long broadcast_bullet) {
            this.broadcast_bullet = broadcast_bullet;
        }

        public String getBroadcast_bullet_rmb() {
            return broadcast_bullet_rmb;
        }

        public void setBroadcast_bullet_rmb(String broadcast_bullet_rmb) {
            this.broadcast_bullet_rmb = broadcast_bullet_rmb;
        }

        public long getSpeaker() {
            return speaker;
        }

        public void setSpeaker(long speaker) {
            this.speaker = speaker;
        }

        public String getSpeaker_rmb() {
            return speaker_rmb;
        }

        public void setSpeaker_rmb(String speaker_rmb) {
            this.speaker_rmb = speaker_rmb;
        }

        public int getFree_photo() {
            return free_photo;
        }

        public void setFree_photo(int free_photo) {
            this.free_photo = free_photo;
        }
    }
}
