/*
 * Describes one room activity icon: icon and title for display, plus two tap targets, url and the
 * nested CustomBean, of which custom takes priority.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * An activity icon of a room. A tap runs custom.action when custom is set, else opens url titled
 * title.
 */
public class RoomIcon implements Serializable {
    private String icon;
    private String title;
    private String url;
    /**
     * Null means no custom action, which sends a tap to url instead; a non-null CustomBean wins
     * even when url is also set.
     */
    private CustomBean custom;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public CustomBean getCustom() {
        return custom;
    }

    public void setCustom(CustomBean custom) {
        this.custom = custom;
    }

    public static class CustomBean implements Serializable {
        private String action;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }
    }
}
