package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the gifts a user received and sent.
 */
public class GiftLogList implements Serializable {
    private ArrayList<GiftLogListBean> gift_log_list = new ArrayList<>();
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
    }
}
