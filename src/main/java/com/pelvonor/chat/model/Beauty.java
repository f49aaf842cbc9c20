package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * One entry of the beauty panel: a beauty kind, a style or a filter.
 */
public class Beauty implements Serializable {
    private String name;
    private String label;
    private String icon;
    private String iconHover;

    public Beauty(String name, String label, String icon, String iconHover) {
        this.name = name;
        this.label = label;
        this.icon = icon;
        this.iconHover = iconHover;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconHover() {
        return iconHover;
    }
}
