package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Today's figures of the logged-in user. money is the points earned today, as text.
 */
public class Today_stat implements Serializable {
    private String money;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
