package com.belvezo.bean;

/**
 * Wraps a header with sys and status beside a data part that carries a single mobile string.
 */
public class MobileData {

    private HeaderBean header;
    private DataBean data;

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

    /**
     * The data part holds only the mobile value; it stays null until set.
     */
    public static class DataBean {

        private String mobile;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }

    /**
     * The header exposes sys and status. An unset status reads as 0.
     */
    public static class HeaderBean {

        private String sys;
        private int status;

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
