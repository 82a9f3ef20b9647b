/*
 * Carries the limits and flags for red envelopes as a DataBean paired with a common Header. The
 * two money limits are stored as BigDecimal and cut to two decimal places when set, while the
 * count, length and flag values are stored unchanged. The three flag fields start with fixed
 * defaults and are public, so code can change them without going through their setters.
 */
package com.belvezo.bean.redenvelope;

import com.belvezo.bean.common.Header;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Setting {
    private DataBean data;
    private Header header;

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
         * Both money limits start null and stay null until their setters run; after that the
         * getters return the truncated value.
         */
        private BigDecimal amountLimit;
        private int descriptionLength;
        private BigDecimal avgAmountLimit;
        private int maxNumberLimit;
        private int minNumberLimit;

        public BigDecimal getAmountLimit() {
            return amountLimit;

        }

        public int getDescriptionLength() {
            return descriptionLength;
        }

        public BigDecimal getAvgAmountLimit() {
            return avgAmountLimit;
        }

        public int getMaxNumberLimit() {
            return maxNumberLimit;
        }

        public int getMinNumberLimit() {
            return minNumberLimit;
        }

        /**
         * BigDecimal.valueOf works from the double's shortest decimal text, then RoundingMode.DOWN
         * drops extra digits toward zero: 200.999 becomes 200.99, 5 becomes 5.00, and -1.239
         * becomes -1.23. NaN or infinity makes valueOf throw NumberFormatException.
         */
        public void setAmountLimit(double amountLimit) {
            this.amountLimit = BigDecimal.valueOf(amountLimit).setScale(2, RoundingMode.DOWN);
        }

        public void setDescriptionLength(int descriptionLength) {
            this.descriptionLength = descriptionLength;
        }

        public void setAvgAmountLimit(BigDecimal avgAmountLimit) {
            // Calls setScale on the argument, so passing null throws NullPointerException; 3.456
            // becomes 3.45.
            this.avgAmountLimit = avgAmountLimit.setScale(2, RoundingMode.DOWN);
        }


        public void setMaxNumberLimit(int maxNumberLimit) {
            this.maxNumberLimit = maxNumberLimit;
        }

        public void setMinNumberLimit(int minNumberLimit) {
            this.minNumberLimit = minNumberLimit;
        }
        //不在群内是否显示
        public int showWithOutGroup = 0;

        /**
         * The defaults are 0 for showWithOutGroup and 1 for this field and AppointGroup, and a new
         * DataBean carries them before any setter runs.
         */
        public int robMeOfThree = 1;

        public int AppointGroup = 1;

        public int getShowWithOutGroup() {
            return showWithOutGroup;
        }

        public int getRobMeOfThree() {
            return robMeOfThree;
        }

        public int getAppointGroup() {
            return AppointGroup;
        }

        public void setShowWithOutGroup(int showWithOutGroup) {
            this.showWithOutGroup = showWithOutGroup;
        }

        public void setRobMeOfThree(int robMeOfThree) {
            this.robMeOfThree = robMeOfThree;
        }

        public void setAppointGroup(int appointGroup) {
            AppointGroup = appointGroup;
        }

        /**
         * Prints only the three flag fields and leaves the limits and counts out of the text.
         */
        @Override
        public String toString() {

            return
                    "SetModel{" +
                            "showWithOutGroup=" + showWithOutGroup +
                            ", robMeOfThree=" + robMeOfThree +
                            ", AppointGroup=" + AppointGroup +
                            '}';
        }


    }

    /**
     * Holds only status and sys, with no msg field, unlike the HeaderBean classes beside it;
     * status reads 0 and sys null until set.
     */
    public static class HeaderBean {
        private int status;
        private String sys;

        public int getStatus() {
            return status;
        }

        public String getSys() {
            return sys;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSys(String sys) {
            this.sys = sys;
        }
    }
}
