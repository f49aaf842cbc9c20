/*
 * Holds the captcha flag for each of three login ways as text.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Whether each login way asks for a captcha first: "1" yes, "0" no.
 */
public class ShowCaptcha implements Serializable {
    /**
     * Compare with "1".equals(phone), which yields false for null as well as for "0"; the same
     * holds for qq and wx.
     */
    private String phone;
    private String qq;
    private String wx;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWx() {
        return wx;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }
}
