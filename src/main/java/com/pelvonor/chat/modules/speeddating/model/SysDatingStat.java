/*
 * A wrapper whose single field holds the nested figures. Reading a count takes
 * getSys_dating_stat() and then the inner getter, and the outer getter returns null until the
 * field is set.
 */
package com.pelvonor.chat.modules.speeddating.model;

import java.io.Serializable;

/**
 * The speed dating figures shown while a host waits.
 */
public class SysDatingStat implements Serializable {
    private SysDatingStatBean sys_dating_stat;

    public SysDatingStatBean getSys_dating_stat() {
        return sys_dating_stat;
    }

    public void setSys_dating_stat(SysDatingStatBean sys_dating_stat) {
        this.sys_dating_stat = sys_dating_stat;
    }

    /**
     * All three counts are strings, for example "12", and must be parsed before any arithmetic.
     */
    public static class SysDatingStatBean implements Serializable {
        private String today_success_count;
        private String girl_online_count;
        private String user_online_count;

        public String getToday_success_count() {
            return today_success_count;
        }

        public void setToday_success_count(String today_success_count) {
            this.today_success_count = today_success_count;
        }

        public String getGirl_online_count() {
            return girl_online_count;
        }

        public void setGirl_online_count(String girl_online_count) {
            this.girl_online_count = girl_online_count;
        }

        public String getUser_online_count() {
            return user_online_count;
        }

        public void setUser_online_count(String user_online_count) {
            this.user_online_count = user_online_count;
        }
    }
}
