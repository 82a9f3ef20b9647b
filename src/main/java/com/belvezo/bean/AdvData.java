/*
 * Carries one advertisement entry and a small header with a numeric status and a system string.
 * Each nested type only stores values and returns them as given.
 */
package com.belvezo.bean;

public class AdvData {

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

        private String id;
        private String jumpType;
        private String linkUrl;
        /**
         * A primitive int, so it reads 0 when never set. No range or unit is enforced here.
         */
        private int loadTime;
        private String picUrl;
        /**
         * Read through isJumpScreenAdv, so the bean property is "jumpScreenAdv". It is false by
         * default.
         */
        private boolean jumpScreenAdv;

        /**
         * This setter is private, so outside code can read jumpType through getJumpType but cannot
         * assign it here. It stays null unless assigned inside the class.
         */
        private void setJumpType(String jumpType) {
            this.jumpType = jumpType;
        }

        public String getId() {
            return id;
        }

        public String getJumpType() {
            return jumpType;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public int getLoadTime() {
            return loadTime;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public boolean isJumpScreenAdv() {
            return jumpScreenAdv;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setJumpScreenAdv(boolean jumpScreenAdv) {
            this.jumpScreenAdv = jumpScreenAdv;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public void setLoadTime(int loadTime) {
            this.loadTime = loadTime;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }
    }

    public static class HeaderBean {

        /**
         * Zero until set, since int fields default to 0. The sys field is null until set.
         */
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
