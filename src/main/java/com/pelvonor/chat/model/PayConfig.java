package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Recharge tiers and VIP periods. id is sent with every payment as pay_config_id; checked_id is
 * the position of the tier chosen at first; vip holds the months of each VIP period.
 */
public class PayConfig implements Serializable {
    private int id;
    private int checked_id;
    private List<PayItem> list;
    private List<String> vip;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChecked_id() {
        return checked_id;
    }

    public void setChecked_id(int checked_id) {
        this.checked_id = checked_id;
    }

    public List<PayItem> getList() {
        return list;
    }

    public void setList(List<PayItem> list) {
        this.list = list;
    }

    public List<String> getVip() {
        return vip;
    }

    public void setVip(List<String> vip) {
        this.vip = vip;
    }

    /**
     * One recharge tier: rmb yuan buy coin coins; intro is the bonus line.
     */
    public static class PayItem implements Serializable {
        private int rmb;
        private long coin;
        private String intro;

        public int getRmb() {
            return rmb;
        }

        public void setRmb(int rmb) {
            this.rmb = rmb;
        }

        public long getCoin() {
            return coin;
        }

        public void setCoin(long coin) {
            this.coin = coin;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }
    }
}
