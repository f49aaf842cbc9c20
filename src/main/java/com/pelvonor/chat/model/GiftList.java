/*
 * Holds the gift catalogue as one list of GiftItem rows, plus the key used to request it. GiftItem
 * mixes types: the price is a long, the pack flag is text, three flags are booleans and the
 * offered amounts are a list of boxed Integers. No method does more than get or set, and no field
 * is checked.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The gifts on sale, asked for through the user info call with REQUEST_CODE.
 */
public class GiftList implements Serializable {
    /**
     * This key holds the same text as GiftSendList.REQUEST_GIFT_CODE, so the value alone cannot
     * tell the two requests apart.
     */
    public static final String REQUEST_CODE = "gift_list";

    private List<GiftItem> gift_list;

    public List<GiftItem> getGift_list() {
        return gift_list;
    }

    public void setGift_list(List<GiftItem> gift_list) {
        this.gift_list = gift_list;
    }

    /**
     * One gift. price is in coins; pack "1" marks a pack gift, "0" a plain one; combo gifts can be
     * sent again and again; send_number holds the amounts offered. number is how many a chat message
     * carried.
     */
    public static class GiftItem implements Serializable {
        private String id;
        private String name;
        private String filename;
        private String intro;
        /**
         * Held as a long, so large coin prices fit without int overflow.
         */
        private long price;
        private String pack;
        private boolean combo;
        private boolean luck;
        private boolean star;
        /**
         * The elements are boxed Integers, so a null element throws a NullPointerException when it
         * is unboxed into an int.
         */
        private List<Integer> send_number;
        /**
         * Stays at the int default of 0 unless set, so a catalogue entry shows 0 here.
         */
        private int number;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public long getPrice() {
            return price;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public String getPack() {
            return pack;
        }

        public void setPack(String pack) {
            this.pack = pack;
        }

        public boolean isCombo() {
            return combo;
        }

        public void setCombo(boolean combo) {
            this.combo = combo;
        }

        public boolean isLuck() {
            return luck;
        }

        public void setLuck(boolean luck) {
            this.luck = luck;
        }

        public boolean isStar() {
            return star;
        }

        public void setStar(boolean star) {
            this.star = star;
        }

        public List<Integer> getSend_number() {
            return send_number;
        }

        public void setSend_number(List<Integer> send_number) {
            this.send_number = send_number;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }
}
