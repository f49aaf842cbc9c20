/*
 * Groups a Photo, a Coin_log and a status string into one object, read and written through plain
 * accessors that store each value as given with no checks.
 */
package com.pelvonor.chat.model;

public class PhotoCoin_log {

    private Photo photo;
    private Coin_log coin_log;
    private String status;

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public Coin_log getCoin_log() {
        return coin_log;
    }

    public void setCoin_log(Coin_log coin_log) {
        this.coin_log = coin_log;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
