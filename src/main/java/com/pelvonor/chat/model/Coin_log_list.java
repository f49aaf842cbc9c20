/*
 * Maps a page of the coin or points log onto beans. The page holds the balance and a list of rows.
 * Each row has amounts, balances, a time or a day, and an optional CustomTextBean. A
 * CustomTextBean pairs text containing placeholders with CustomBean entries, each of which has a
 * title and a Params naming a user. The three helper types sit at the outer level, so CoinLogBean
 * refers to them by their simple names.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the coin or points log, with the balance (as text).
 */
public class Coin_log_list implements Serializable {
    /**
     * The current balance as text; parse it before arithmetic, e.g. "120" to 120.
     */
    private String coins;
    /**
     * Null when the reply leaves out the key.
     */
    private List<CoinLogBean> coin_log_list;

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public List<CoinLogBean> getCoin_log_list() {
        return coin_log_list;
    }

    public void setCoin_log_list(List<CoinLogBean> coin_log_list) {
        this.coin_log_list = coin_log_list;
    }

    /**
     * One log row. created_at is unix seconds; has_coins and has_money are the balances after it.
     * date is the day of a daily total.
     */
    public static class CoinLogBean implements Serializable {
        private String type_text;
        /**
         * Unix seconds, so multiply by 1000 for Java millisecond times, e.g. 1 becomes 1000 ms.
         */
        private long created_at;
        /**
         * coins and money are longs and read 0 when the reply omits them, while has_coins and
         * has_money are text and read null.
         */
        private long coins;
        private long money;
        private String has_coins;
        private String has_money;
        /**
         * Text, not parsed here; null on rows that carry no day.
         */
        private String date;
        /**
         * Optional; null when the reply has no custom_text for the row.
         */
        private CustomTextBean custom_text;

        public String getType_text() {
            return type_text;
        }

        public void setType_text(String type_text) {
            this.type_text = type_text;
        }

        public long getCreated_at() {
            return created_at;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public long getCoins() {
            return coins;
        }

        public void setCoins(long coins) {
            this.coins = coins;
        }

        public long getMoney() {
            return money;
        }

        public void setMoney(long money) {
            this.money = money;
        }

        public String getHas_coins() {
            return has_coins;
        }

        public void setHas_coins(String has_coins) {
            this.has_coins = has_coins;
        }

        public String getHas_money() {
            return has_money;
        }

        public void setHas_money(String has_money) {
            this.has_money = has_money;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public CustomTextBean getCustom_text() {
            return custom_text;
        }

        public void setCustom_text(CustomTextBean custom_text) {
            this.custom_text = custom_text;
        }
    }

    /**
     * The row's text; each "[##]" in text is replaced by the title of the matching custom entry.
     */
    public static class CustomTextBean implements Serializable {
        /**
         * Holds the text with its "[##]" marks still in place; nothing here replaces them, so
         * whether the number of marks matches the number of custom entries depends on the reply.
         */
        private String text;
        private List<CustomBean> custom;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public List<CustomBean> getCustom() {
            return custom;
        }

        public void setCustom(List<CustomBean> custom) {
            this.custom = custom;
        }
    }

    /**
     * One placeholder's fill: the title to show and the Params used when it is tapped.
     */
    public static class CustomBean implements Serializable {
        private String title;
        private Params params;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Params getParams() {
            return params;
        }

        public void setParams(Params params) {
            this.params = params;
        }
    }

    /**
     * id is the user whose homepage a tap on the name opens.
     */
    public static class Params implements Serializable {
        /**
         * A user id as text; null when the reply gives none.
         */
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
