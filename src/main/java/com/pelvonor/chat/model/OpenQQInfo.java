/*
 * Carries the values from a QQ login in one serializable bean. openid, access_token, pay_token, pf
 * and pfkey are kept as text, and expires_in is kept as a long.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The tokens QQ login returns. expires_in is in seconds.
 */
public class OpenQQInfo implements Serializable {
    private String openid;
    private String access_token;
    /**
     * A lifetime, not a point in time. The expiry instant is the receive time plus expires_in *
     * 1000 ms, so a value of 3600 means 3,600,000 ms after receipt.
     */
    private long expires_in;
    private String pay_token;
    private String pf;
    private String pfkey;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public String getPay_token() {
        return pay_token;
    }

    public void setPay_token(String pay_token) {
        this.pay_token = pay_token;
    }

    public String getPf() {
        return pf;
    }

    public void setPf(String pf) {
        this.pf = pf;
    }

    public String getPfkey() {
        return pfkey;
    }

    public void setPfkey(String pfkey) {
        this.pfkey = pfkey;
    }
}
