package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The nearby filter: each select entry adds "&name=value" of its chosen option to the list
 * request. show_level "0" hides the level badge.
 */
public class NearConfig implements Serializable {
    private String show_level;
    private List<SelcetEntry> select;

    public String getShow_level() {
        return show_level;
    }

    public void setShow_level(String show_level) {
        this.show_level = show_level;
    }

    public List<SelcetEntry> getSelect() {
        return select;
    }

    public void setSelect(List<SelcetEntry> select) {
        this.select = select;
    }

    /**
     * One filter row; index is the position of the chosen option in data.
     */
    public static class SelcetEntry implements Serializable {
        private String name;
        private int index;
        private List<EntryOBject> data;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public List<EntryOBject> getData() {
            return data;
        }

        public void setData(List<EntryOBject> data) {
            this.data = data;
        }

        /**
         * One option of a filter row; value is what is sent.
         */
        public static class EntryOBject implements Serializable {
            private String value;

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
