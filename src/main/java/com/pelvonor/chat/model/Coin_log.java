package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * What a paid action cost: coins paid by uid and money (points) earned by to_uid, with both
 * balances after it. id is 0 when nothing was charged.
 */
public class Coin_log implements Serializable {
    private long id;
    private long uid;
    private long to_uid;
    private long coins;
    private long money;
    private long has_coins;
    private long has_money;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(long to_uid) {
        this.to_uid = to_uid;
    }

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public long getHas_coins() {
        return has_coins;
    }

    public void setHas_coins(long has_coins) {
        this.has_coins = has_coins;
    }

    public long getHas_money() {
        return has_money;
    }

    public void setHas_money(long has_money) {
        this.has_money = has_money;
    }
}
