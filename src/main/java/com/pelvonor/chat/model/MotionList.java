package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The motions a room user can play, asked for through the user info call with REQUEST_CODE.
 */
public class MotionList implements Serializable {
    public static final String REQUEST_CODE = "motion_list";

    private List<MotionItem> motion_list;

    public List<MotionItem> getMotion_list() {
        return motion_list;
    }

    public void setMotion_list(List<MotionItem> motion_list) {
        this.motion_list = motion_list;
    }

    /**
     * length is how long the motion plays, in ms, as text.
     */
    public static class MotionItem implements Serializable {
        private String id;
        private String cover;
        private String length;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }
    }
}
