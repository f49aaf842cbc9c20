package com.pelvonor.chat.modules.me.fragment;

import java.io.Serializable;
import java.util.List;

/**
 * The answer to collecting a prize (the VIP gift, a rank prize): its status and what was given.
 */
public class User_Vip_Gift implements Serializable {
    private String status;
    private List<PrizeBean> prize;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<PrizeBean> getPrize() {
        return prize;
    }

    public void setPrize(List<PrizeBean> prize) {
        this.prize = prize;
    }

    /**
     * One thing given: its picture, name and number.
     */
    public static class PrizeBean implements Serializable {
        private String pic;
        private String name;
        private int number;

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }
}
