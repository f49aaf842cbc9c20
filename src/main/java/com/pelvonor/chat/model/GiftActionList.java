/*
 * Wraps one list of room activities, each holding a title, an icon and a url as plain strings. The
 * list is null until set, and rows keep the order they were given in.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The room activities shown beside the gift picker.
 */
public class GiftActionList implements Serializable {
    private List<RoomActivityBean> room_activity;

    public List<RoomActivityBean> getRoom_activity() {
        return room_activity;
    }

    public void setRoom_activity(List<RoomActivityBean> room_activity) {
        this.room_activity = room_activity;
    }

    /**
     * One activity: a tap opens url titled title.
     */
    public static class RoomActivityBean implements Serializable {
        private String title;
        private String icon;
        /**
         * Stored as given with no check, so an empty or null url is passed on unchanged.
         */
        private String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
