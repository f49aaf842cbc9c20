package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Withdrawal rules shown on the exchange page.
 */
public class WithdrawInfo implements Serializable {
    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
