/*
 * Groups the display switches from the user info into one object: four int flags at the top level
 * and three nested beans for the index page, the room and the nearby page. Every class here is
 * plain data with getters and setters and no checks, so values arrive exactly as set. The nested
 * beans and lists stay null until their setters run, and callers must treat a null block as
 * absent. The two inner classes both named MenuBean are different types with different fields.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Display switches of the user info's display_config. The mass-send and recommend flags are 1 on,
 * 0 off.
 */
public class DisplayConfig implements Serializable {
    /**
     * A flag that is never set keeps Java's int default of 0, so under the 1/0 rule it reads as
     * off.
     */
    private int nearby_mass_send;
    private int recommend_mass_send;
    private int new_mass_send;
    private int recommend_list;
    /**
     * index, room and near are null until set, so each must be checked before its fields are read.
     */
    private IndexBean index;
    private RoomBean room;
    private NearBean near;

    public int getNearby_mass_send() {
        return nearby_mass_send;
    }

    public void setNearby_mass_send(int nearby_mass_send) {
        this.nearby_mass_send = nearby_mass_send;
    }

    public int getRecommend_mass_send() {
        return recommend_mass_send;
    }

    public void setRecommend_mass_send(int recommend_mass_send) {
        this.recommend_mass_send = recommend_mass_send;
    }

    public int getNew_mass_send() {
        return new_mass_send;
    }

    public void setNew_mass_send(int new_mass_send) {
        this.new_mass_send = new_mass_send;
    }

    public int getRecommend_list() {
        return recommend_list;
    }

    public void setRecommend_list(int recommend_list) {
        this.recommend_list = recommend_list;
    }

    public IndexBean getIndex() {
        return index;
    }

    public void setIndex(IndexBean index) {
        this.index = index;
    }

    public RoomBean getRoom() {
        return room;
    }

    public void setRoom(RoomBean room) {
        this.room = room;
    }

    public NearBean getNear() {
        return near;
    }

    public void setNear(NearBean near) {
        this.near = near;
    }

    /**
     * The index page: its menu, and the dating block (kept as raw JSON, only checked for presence).
     */
    public static class IndexBean implements Serializable {
        private MenuBean menu;
        /**
         * Because the type is Object, its contents cannot be read without a cast to whatever type
         * the parser produced.
         */
        private Object dating;

        public MenuBean getMenu() {
            return menu;
        }

        public void setMenu(MenuBean menu) {
            this.menu = menu;
        }

        public Object getDating() {
            return dating;
        }

        public void setDating(Object dating) {
            this.dating = dating;
        }

        /**
         * first is the index tab shown first; label holds the tab labels.
         */
        public static class MenuBean implements Serializable {
            /**
             * Nothing in this class keeps first within the size of label, so any index taken from
             * it must be bounded by the reader.
             */
            private int first;
            private List<String> label;

            public int getFirst() {
                return first;
            }

            public void setFirst(int first) {
                this.first = first;
            }

            public List<String> getLabel() {
                return label;
            }

            public void setLabel(List<String> label) {
                this.label = label;
            }
        }
    }

    /**
     * enter_cover is the animation shown when entering a room.
     */
    public static class RoomBean implements Serializable {
        private String enter_cover;

        public String getEnter_cover() {
            return enter_cover;
        }

        public void setEnter_cover(String enter_cover) {
            this.enter_cover = enter_cover;
        }
    }

    /**
     * The tabs of the nearby page.
     */
    public static class NearBean implements Serializable {
        /**
         * Each element is a NearBean.MenuBean, not an IndexBean.MenuBean; the two share a simple
         * name, so an import must name the right one.
         */
        private List<MenuBean> menu;

        public List<MenuBean> getMenu() {
            return menu;
        }

        public void setMenu(List<MenuBean> menu) {
            this.menu = menu;
        }

        /**
         * One nearby tab: name is the list type sent to the server; filter "0" hides the filter button;
         * mass "1" shows the group chat button.
         */
        public static class MenuBean implements Serializable {
            private String name;
            private String label;
            /**
             * Unlike the int flags at the top level, filter and mass are text, so tests must
             * compare against the strings "0" and "1".
             */
            private String filter;
            private String mass;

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

            public String getFilter() {
                return filter;
            }

            public void setFilter(String filter) {
                this.filter = filter;
            }

            public String getMass() {
                return mass;
            }

            public void setMass(String mass) {
                this.mass = mass;
            }
        }
    }
}
