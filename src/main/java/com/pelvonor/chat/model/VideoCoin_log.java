/*
 * Groups a Video, a Coin_log and a status string in one bean; each getter returns the stored
 * reference, and unset fields stay null.
 */
package com.pelvonor.chat.model;

public class VideoCoin_log {

    private String status;
    private Video video;
    private Coin_log coin_log;

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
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
