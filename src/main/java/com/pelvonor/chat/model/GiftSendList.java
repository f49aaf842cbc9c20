/*
 * Holds the gifts offered for contact requests as one list of small GiftItem rows, each with an
 * id, name, file and price, plus the request key. This GiftItem is a separate, smaller type than
 * GiftList.GiftItem and has no pack or combo fields.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The gifts a visitor may be asked for to get a contact, asked for with REQUEST_GIFT_CODE.
 */
public class GiftSendList implements Serializable {
    public static final String REQUEST_GIFT_CODE = "gift_list";

    private List<GiftItem> gift_list;

    public List<GiftItem> getGift_list() {
        return gift_list;
    }

    public void setGift_list(List<GiftItem> gift_list) {
        this.gift_list = gift_list;
    }

    public static class GiftItem implements Serializable {
        /**
         * id is an int here but a String in GiftList.GiftItem and Contact_gift, so matching ids
         * across these types needs a conversion.
         */
        private int id;
        private String name;
        private String filename;
        private long price;

        public int getId() {
            return id;
        }

        public void setId(int id) {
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

        public long getPrice() {
            return price;
        }

        public void setPrice(long price) {
            this.price = price;
        }
    }
}
