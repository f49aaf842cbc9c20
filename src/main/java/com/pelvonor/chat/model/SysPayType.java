/*
 * Wraps one list of strings, returned as stored and null until set.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class SysPayType {

    private List<String> sys_pay_type;

    public List<String> getSys_pay_type() {
        return sys_pay_type;
    }

    public void setSys_pay_type(List<String> sys_pay_type) {
        this.sys_pay_type = sys_pay_type;
    }
}
