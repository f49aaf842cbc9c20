/*
 * Models the store as nested serializable beans: MallData holds the tabs, each MallDataBean holds
 * a title, an action and items, and each ItemsBean pairs its display data with the params its
 * action is run with. Nothing is checked or copied: setters keep the references they are given,
 * and unset object fields read null.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The store: one tab per entry of mall_data.
 */
public class MallData implements Serializable {
    /**
     * Null until set; an empty list leaves the store with no tabs.
     */
    private List<MallDataBean> mall_data;

    public List<MallDataBean> getMall_data() {
        return mall_data;
    }

    public void setMall_data(List<MallDataBean> mall_data) {
        this.mall_data = mall_data;
    }

    /**
     * One store tab. action "pay/vip", "ward/create" and "car/list" (the cars and one's own) open their
     * own pages; other tabs list items.
     */
    public static class MallDataBean implements Serializable {
        private String title;
        /**
         * Any value other than the three page actions, null included, makes the tab an item list.
         */
        private String action;
        /**
         * Read by item-list tabs; it stays null when never set.
         */
        private List<ItemsBean> items;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        /**
         * One item on sale. Buying runs action ("gift-log/create") with params.
         */
        public static class ItemsBean implements Serializable {
            /**
             * Run together with params when the item is bought, so the two are read as a pair.
             */
            private String action;
            private DataBean data;
            private ParamsBean params;

            public String getAction() {
                return action;
            }

            public void setAction(String action) {
                this.action = action;
            }

            public DataBean getData() {
                return data;
            }

            public void setData(DataBean data) {
                this.data = data;
            }

            public ParamsBean getParams() {
                return params;
            }

            public void setParams(ParamsBean params) {
                this.params = params;
            }

            /**
             * What the item shows (name, filename, price and intro), kept apart from what a
             * purchase sends.
             */
            public static class DataBean implements Serializable {
                private String name;
                private String filename;
                /**
                 * price is text, so any arithmetic needs a parse first; the caller has to handle
                 * null or non-numeric values.
                 */
                private String price;
                private String intro;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getFilename() {
                    return filename;
                }

                public void setFilename(String filename) {
                    this.filename = filename;
                }

                public String getPrice() {
                    return price;
                }

                public void setPrice(String price) {
                    this.price = price;
                }

                public String getIntro() {
                    return intro;
                }

                public void setIntro(String intro) {
                    this.intro = intro;
                }
            }

            /**
             * The values passed along with action on a purchase, both held as text.
             */
            public static class ParamsBean implements Serializable {
                private String id;
                /**
                 * number is text like id; a caller that needs a count parses it and must cope with
                 * null.
                 */
                private String number;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getNumber() {
                    return number;
                }

                public void setNumber(String number) {
                    this.number = number;
                }
            }
        }
    }
}
