/*
 * Carries a header with status and sys, and a data record holding only an advPic string. Both are
 * plain mutable holders.
 */
package com.belvezo.bean;

public class UseradvData {

    private DataBean data;
    private HeaderBean header;

    public DataBean getData() {
        return data;
    }

    public HeaderBean getHeader() {
        return header;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    public static class DataBean {

        /**
         * advPic is null until set and getAdvPic returns it unchanged, so callers must handle a
         * null or empty value.
         */
        private String advPic;

        public String getAdvPic() {
            return advPic;
        }

        public void setAdvPic(String advPic) {
            this.advPic = advPic;
        }
    }

    /**
     * Header for this result: status reads 0 and sys null until set.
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
