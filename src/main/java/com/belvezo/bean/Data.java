/*
 * Carries one present record under a header of message, status and system string. The record holds
 * an amount, a type, a picture, link and grab URLs, the grabRed and presentId strings and a
 * seller. Each nested type only stores and returns values.
 */
package com.belvezo.bean;

public class Data {


    /**
     * Both parts are null until set, so readers must check them before dereferencing the result of
     * getData() or getHeader().
     */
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
         * A double, so amounts are binary floating point: 0.1 plus 0.2 gives 0.30000000000000004,
         * and exact decimal sums need rounding or BigDecimal. It defaults to 0.0.
         */
        private double grabAmount;
        private String linkUrl;
        private String presentPic1;
        /**
         * An int defaulting to 0, and no set or range of values is checked here.
         */
        private int presentType;
        /**
         * The grabRed, grabUrl and linkUrl fields are free text with no format check, so a
         * malformed URL is stored as given.
         */
        private String grabRed;
        private String presentId;
        private String grabUrl;
        private String seller;

        public double getGrabAmount() {
            return grabAmount;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getPresentPic1() {
            return presentPic1;
        }

        public int getPresentType() {
            return presentType;
        }

        public String getGrabRed() {
            return grabRed;
        }

        public String getPresentId() {
            return presentId;
        }

        public String getGrabUrl() {
            return grabUrl;
        }


        public String getSeller() {
            return seller;
        }

        public void setGrabAmount(double grabAmount) {
            this.grabAmount = grabAmount;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public void setPresentPic1(String presentPic1) {
            this.presentPic1 = presentPic1;
        }

        public void setPresentType(int presentType) {
            this.presentType = presentType;
        }

        public void setGrabRed(String grabRed) {
            this.grabRed = grabRed;
        }

        public void setPresentId(String presentId) {
            this.presentId = presentId;
        }

        public void setGrabUrl(String grabUrl) {
            this.grabUrl = grabUrl;
        }

        public void setSeller(String seller) {
            this.seller = seller;
        }
    }

    public static class HeaderBean {

        private String msg;
        /**
         * The status field is 0 until set, and msg and sys are null until set.
         */
        private int status;
        private String sys;

        public String getMsg() {
            return msg;
        }

        public int getStatus() {
            return status;
        }

        public String getSys() {
            return sys;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSys(String sys) {
            this.sys = sys;
        }
    }
}
