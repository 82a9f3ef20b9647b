/*
 * Wraps a nested header and a DataBean whose two amounts use different units, so callers must
 * convert one before comparing them.
 */
package com.belvezo.bean;

import java.math.BigDecimal;

/**
 * Reply of /user/trade/balancev: the balance in yuan and the withdrawal limit in fen.
 */
public class LooseData {

    private HeaderBean header;
    private DataBean data;

    public HeaderBean getHeader() {
        return header;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class HeaderBean {

        private int status;
        private String msg;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    public static class DataBean {

        /**
         * A BigDecimal in yuan. Compare it with compareTo, because equals also checks scale and
         * treats 2.0 and 2.00 as different.
         */
        private BigDecimal balance;
        /**
         * An int in fen: 10000 becomes 100.00 yuan through
         * BigDecimal.valueOf(10000).movePointLeft(2), which can then be compared with balance.
         */
        private int cashLimit;

        public BigDecimal getBalance() {
            return balance;
        }

        public void setBalance(BigDecimal balance) {
            this.balance = balance;
        }

        public int getCashLimit() {
            return cashLimit;
        }

        public void setCashLimit(int cashLimit) {
            this.cashLimit = cashLimit;
        }
    }
}
