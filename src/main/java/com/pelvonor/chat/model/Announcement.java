package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * System announcements. The list is filled from the "anns" array of the anns call.
 */
public class Announcement implements Serializable {
    private List<AnnsBean> anns;

    public List<AnnsBean> getAnns() {
        return anns;
    }

    public void setAnns(List<AnnsBean> anns) {
        this.anns = anns;
    }

    /**
     * One announcement. type is "custom" (content holds a JSON object with action, title and params)
     * or "link" (type_id holds the URL to open). created_at and updated_at are unix seconds as text.
     */
    public static class AnnsBean implements Serializable {
        private String title;
        private String content;
        private String type;
        private String type_id;
        private String created_at;
        private String updated_at;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType_id() {
            return type_id;
        }

        public void setType_id(String type_id) {
            this.type_id = type_id;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }
    }
}
