/*
 * Holds share content under one share_info field, whose nested bean carries title, intro, link and
 * image as text.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * What a share to QQ or WeChat carries.
 */
public class ShareInfo implements Serializable {
    /**
     * Null until set, so a reader must check it before reaching the nested fields.
     */
    private ShareInfoBean share_info;

    public ShareInfoBean getShare_info() {
        return share_info;
    }

    public void setShare_info(ShareInfoBean share_info) {
        this.share_info = share_info;
    }

    /**
     * Each field here is plain text with no checks; link and image are kept as the strings given
     * and are not parsed.
     */
    public static class ShareInfoBean implements Serializable {
        private String title;
        private String intro;
        private String link;
        private String image;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
