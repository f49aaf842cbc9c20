/*
 * Carries what a video call shows at its start: the balance as a String and a nested AnnBean
 * notice, both set and read through plain accessors with no checks. Either one stays null when it
 * is not set, since nothing here fills in a default.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * What a video call shows at its start: the coin balance (as text) and a notice. A notice of type
 * "link" opens type_id titled title.
 */
public class Video_chat_ann implements Serializable {
    private String coins;
    private AnnBean ann;

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public AnnBean getAnn() {
        return ann;
    }

    public void setAnn(AnnBean ann) {
        this.ann = ann;
    }

    /**
     * Static nested, so it needs no outer instance; all four fields are Strings that start null,
     * so a reader must check type before using type_id.
     */
    public static class AnnBean implements Serializable {
        private String title;
        private String content;
        private String type;
        private String type_id;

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
    }
}
