package com.belvezo.bean;

/**
 * Reply of /activity/prejoin/get: the activity the user has joined, if any (data is null otherwise).
 */
public class ActivityData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String typeTip;
        private String targetUrl;

        public String getTypeTip() {
            return typeTip;
        }

        public void setTypeTip(String typeTip) {
            this.typeTip = typeTip;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }
    }
}
