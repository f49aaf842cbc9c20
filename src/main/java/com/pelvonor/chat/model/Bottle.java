/*
 * Wraps the page's reply in one data object holding two daily counts and six webp image
 * references. The images are chosen by day or night theme and by screen: the main page, fishing
 * and sending. All fields are plain values read through getters; nothing is computed here.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The drift bottle page: today's counts and the day and night artwork.
 */
public class Bottle implements Serializable {
    /**
     * Null when the reply carries no data object, so callers check it before reading the counts.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        /**
         * Today's count of bottles sent; an int, so it reads 0 when never set.
         */
        private int send;
        /**
         * Today's count of fishing attempts; also 0 when absent.
         */
        private int fishing;
        /**
         * The images come in white_ and night_ pairs, one per theme: white_webp and night_webp for
         * the page, the fishing_ pair for fishing, and the _send_ pair for sending. In the send
         * pair, "send" comes after the theme name.
         */
        private String white_webp;
        private String night_webp;
        private String fishing_white_webp;
        private String fishing_night_webp;
        private String white_send_webp;
        private String night_send_webp;

        public int getSend() {
            return send;
        }

        public void setSend(int send) {
            this.send = send;
        }

        public int getFishing() {
            return fishing;
        }

        public void setFishing(int fishing) {
            this.fishing = fishing;
        }

        public String getWhite_webp() {
            return white_webp;
        }

        public void setWhite_webp(String white_webp) {
            this.white_webp = white_webp;
        }

        public String getNight_webp() {
            return night_webp;
        }

        public void setNight_webp(String night_webp) {
            this.night_webp = night_webp;
        }

        public String getFishing_white_webp() {
            return fishing_white_webp;
        }

        public void setFishing_white_webp(String fishing_white_webp) {
            this.fishing_white_webp = fishing_white_webp;
        }

        public String getFishing_night_webp() {
            return fishing_night_webp;
        }

        public void setFishing_night_webp(String fishing_night_webp) {
            this.fishing_night_webp = fishing_night_webp;
        }

        public String getWhite_send_webp() {
            return white_send_webp;
        }

        public void setWhite_send_webp(String white_send_webp) {
            this.white_send_webp = white_send_webp;
        }

        public String getNight_send_webp() {
            return night_send_webp;
        }

        public void setNight_send_webp(String night_send_webp) {
            this.night_send_webp = night_send_webp;
        }
    }
}
