package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * One entry of the "me" page's icon grid. action names what a tap does; for "url" params.link is
 * opened with title.
 */
public class MyIcon implements Serializable {
    private String title;
    private String icon;
    private String action;
    private Params params;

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

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public static class Params implements Serializable {
        private String link;

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
