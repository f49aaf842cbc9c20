/*
 * Holds one page of bottles as a list of DataBean rows, each with an id, the content and a
 * creation time.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the bottles the logged-in user threw.
 */
public class MyBottle implements Serializable {
    /**
     * Null until set; the setter keeps the given list as it is.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * created_at is in milliseconds.
     */
    public static class DataBean implements Serializable {
        private int id;
        private String content;
        /**
         * Stored as a long because millisecond values pass the int limit of 2,147,483,647 after
         * about 24.8 days.
         */
        private long created_at;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getCreated_at() {
            return created_at;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }
    }
}
