/*
 * Holds a user's bag as nested beans filled from the reply. The list holds entries; each entry
 * gives its kind and count and points to an Item, and a pack's Item lists the GiftBagItems inside
 * it. Every count except send_number arrives as text, so callers parse it before doing arithmetic.
 * All the classes are Serializable, so the whole tree can be passed on as one object.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in user's bag, asked for through the user info call with REQUEST_CODE.
 */
public class BagItemList implements Serializable {
    /**
     * The key sent to the user info call to ask for the bag; it matches the name of the list
     * field.
     */
    public static final String REQUEST_CODE = "bag_item_list";

    /**
     * Stays null when the reply has no bag_item_list, so readers check for null before looping.
     */
    private List<BagItem> bag_item_list;

    public List<BagItem> getBag_item_list() {
        return bag_item_list;
    }

    public void setBag_item_list(List<BagItem> bag_item_list) {
        this.bag_item_list = bag_item_list;
    }

    /**
     * One bag entry: type "gift" is sent by type_id, type "pack" is opened. number is how many are
     * held, a whole number as text.
     */
    public static class BagItem implements Serializable {
        /**
         * The entry's own id as text, kept apart from type_id, which names the gift or pack.
         */
        private String id;
        private String type;
        private String type_id;
        /**
         * Parse before use, e.g. "3" to 3; a missing value stays null.
         */
        private String number;
        /**
         * The held thing's details; for a pack, its contents sit one level further down in
         * item.item.
         */
        private Item item;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public Item getItem() {
            return item;
        }

        public void setItem(Item item) {
            this.item = item;
        }

        /**
         * What the entry holds. effect names bullet gifts ("room_bullet", "broadcast_bullet",
         * "speaker"); combo "1" allows sending again and again; item lists what a pack contains.
         */
        public static class Item implements Serializable {
            private String name;
            private String filename;
            private String effect;
            /**
             * Text, not a boolean: combo is on only when it equals "1".
             */
            private String combo;
            /**
             * The counts offered for one send, as whole numbers, e.g. [1, 10, 99]; null when the
             * reply has none.
             */
            private List<Integer> send_number;
            /**
             * The pack's contents; the JSON name "item" is also used one level up for this Item
             * itself, though with a different type.
             */
            private List<GiftBagItem> item;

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

            public String getEffect() {
                return effect;
            }

            public void setEffect(String effect) {
                this.effect = effect;
            }

            public String getCombo() {
                return combo;
            }

            public void setCombo(String combo) {
                this.combo = combo;
            }

            public List<Integer> getSend_number() {
                return send_number;
            }

            public void setSend_number(List<Integer> send_number) {
                this.send_number = send_number;
            }

            public List<GiftBagItem> getItem() {
                return item;
            }

            public void setItem(List<GiftBagItem> item) {
                this.item = item;
            }

            /**
             * One thing inside a pack: what it is and how many.
             */
            public static class GiftBagItem implements Serializable {
                private String name;
                private String filename;
                /**
                 * How many of this thing the pack gives, as text such as "5".
                 */
                private String number;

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
