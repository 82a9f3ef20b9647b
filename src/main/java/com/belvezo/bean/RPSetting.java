/*
 * Holds limit settings: two money limits, a description length and minimum and maximum counts,
 * under the shared Header type. Its two money setters truncate to two decimal places, so every
 * stored amount has scale 2.
 */
package com.belvezo.bean;

import com.belvezo.bean.common.Header;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class RPSetting {
    private Header header;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public Header getHeader() {
        return header;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public static class DataBean {
        /**
         * Both BigDecimal limits stay null until set. Once set, they always hold exactly two
         * decimals.
         */
        private BigDecimal amountLimit;
        private BigDecimal avgAmountLimit;
        /**
         * descriptionLength and the two number limits are raw ints. Nothing here checks that
         * minNumberLimit is no greater than maxNumberLimit.
         */
        private int descriptionLength;
        private int maxNumberLimit;
        private int minNumberLimit;

        public BigDecimal getAmountLimit() {
            return amountLimit;
        }

        public BigDecimal getAvgAmountLimit() {
            return avgAmountLimit;
        }

        public int getDescriptionLength() {
            return descriptionLength;
        }

        public int getMaxNumberLimit() {
            return maxNumberLimit;
        }

        public int getMinNumberLimit() {
            return minNumberLimit;
        }

        public void setAmountLimit(BigDecimal amountLimit) {
            // setScale with RoundingMode.DOWN truncates toward zero: 12.349 becomes 12.34, -1.239
            // becomes -1.23, and 5 becomes 5.00. A null argument throws NullPointerException.
            this.amountLimit = amountLimit.setScale(2, RoundingMode.DOWN);
        }

        public void setAvgAmountLimit(BigDecimal avgAmountLimit) {
            // Applies the same two-decimal truncation as setAmountLimit. For example, 0.995 is
            // stored as 0.99, not rounded up to 1.00.
            this.avgAmountLimit = avgAmountLimit.setScale(2, RoundingMode.DOWN);
        }

        public void setDescriptionLength(int descriptionLength) {
            this.descriptionLength = descriptionLength;
        }

        public void setMaxNumberLimit(int maxNumberLimit) {
            this.maxNumberLimit = maxNumberLimit;
        }

        public void setMinNumberLimit(int minNumberLimit) {
            this.minNumberLimit = minNumberLimit;
        }
    }
}
