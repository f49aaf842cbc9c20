/*
 * Models the exchange offers as a wrapper around one MoneyExchangeDataBean. That bean carries a
 * ratio and a list of offers, and each offer pairs a money amount with a coin amount. All values
 * stay plain text, and nothing here parses them.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The points-to-coins exchange offers.
 */
public class Money_exchange implements Serializable {
    private MoneyExchangeDataBean money_exchange_data;

    public MoneyExchangeDataBean getMoney_exchange_data() {
        return money_exchange_data;
    }

    public void setMoney_exchange_data(MoneyExchangeDataBean money_exchange_data) {
        this.money_exchange_data = money_exchange_data;
    }

    public static class MoneyExchangeDataBean implements Serializable {
        /**
         * Kept as text and never interpreted in this class.
         */
        private String ratio;
        private List<ListBean> list;

        public String getRatio() {
            return ratio;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * money points buy coin coins; both are whole numbers as text.
         */
        public static class ListBean implements Serializable {
            private String coin;
            /**
             * A caller turning an offer into numbers parses both fields, so money "100" and coin
             * "10" become 100 and 10. A null or blank field makes such a parse throw
             * NumberFormatException.
             */
            private String money;

            public String getCoin() {
                return coin;
            }

            public void setCoin(String coin) {
                this.coin = coin;
            }

            public String getMoney() {
                return money;
            }

            public void setMoney(String money) {
                this.money = money;
            }
        }
    }
}
