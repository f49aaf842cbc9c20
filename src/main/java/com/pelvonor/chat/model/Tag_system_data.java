/*
 * Pairs the label choices, grouped into TagSystemDataBean entries by category, with the user's own
 * labels in tag_list.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The label choices by category, and the user's own labels.
 */
public class Tag_system_data implements Serializable {
    private List<TagSystemDataBean> tag_system_data;
    /**
     * Declared as ArrayList rather than List, so only an ArrayList or a subclass can be set here;
     * null until set.
     */
    private ArrayList<Tag> tag_list;

    public List<TagSystemDataBean> getTag_system_data() {
        return tag_system_data;
    }

    public void setTag_system_data(List<TagSystemDataBean> tag_system_data) {
        this.tag_system_data = tag_system_data;
    }

    public ArrayList<Tag> getTag_list() {
        return tag_list;
    }

    public void setTag_list(ArrayList<Tag> tag_list) {
        this.tag_list = tag_list;
    }

    /**
     * One category group: category names it and list holds its Tag choices, both null until set.
     */
    public static class TagSystemDataBean implements Serializable {
        private String category;
        private ArrayList<Tag> list;

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public ArrayList<Tag> getList() {
            return list;
        }

        public void setList(ArrayList<Tag> list) {
            this.list = list;
        }
    }
}
