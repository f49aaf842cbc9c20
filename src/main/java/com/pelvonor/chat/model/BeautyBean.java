/*
 * Mirrors the panel's setup JSON as a list of face entries, each with a name, a label, two icons
 * and an optional list of components. The two named entries carry their styles and filters one
 * level down as ComponentsBean items. Nothing here checks the tree, so a key missing from the json
 * leaves its field null.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The beauty panel's setup (an assets json). Face entries named "a_facetheme" and "a_lvjing" hold
 * the styles and filters as components.
 */
public class BeautyBean implements Serializable {
    /**
     * Kept in the json's order; null when the json has no face array.
     */
    private List<FaceBean> face;

    public List<FaceBean> getFace() {
        return face;
    }

    public void setFace(List<FaceBean> face) {
        this.face = face;
    }

    public static class FaceBean implements Serializable {
        private String name;
        private String label;
        private String icon;
        private String iconHover;
        /**
         * Null for entries with no nested choices; each style or filter is one ComponentsBean.
         */
        private List<ComponentsBean> components;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getIconHover() {
            return iconHover;
        }

        public void setIconHover(String iconHover) {
            this.iconHover = iconHover;
        }

        public List<ComponentsBean> getComponents() {
            return components;
        }

        public void setComponents(List<ComponentsBean> components) {
            this.components = components;
        }

        /**
         * A style or filter: like a face entry, but with a single icon and no further nesting.
         */
        public static class ComponentsBean implements Serializable {
            private String name;
            private String label;
            private String icon;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }
        }
    }
}
