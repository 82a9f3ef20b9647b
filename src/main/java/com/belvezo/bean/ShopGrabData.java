/*
 * Holds the result of a single grab: a data part with one grab entry (amount, time, ids and
 * status) and a header with msg, status and sys. Each value sits behind a plain getter and setter
 * that store it as given.
 */
package com.belvezo.bean;

/**
 * getData and getHeader return null until the matching setter is called.
 */
public class ShopGrabData {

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

    /**
     * grabAmount reads 0.0 and status reads 0 when unset, so a real zero cannot be told from a
     * missing value. grabTime and the id fields stay null until set.
     */
    public static class DataBean {
        private double grabAmount;
        private String grabTime;
        private String id;
        private String redEnvelopeId;
        private int status;
        private String userId;

        public double getGrabAmount() {
            return grabAmount;
        }

        public String getGrabTime() {
            return grabTime;
        }

        public String getId() {
            return id;
        }

        public String getRedEnvelopeId() {
            return redEnvelopeId;
        }

        public int getStatus() {
            return status;
        }

        public String getUserId() {
            return userId;
        }

        public void setGrabAmount(double grabAmount) {
            this.grabAmount = grabAmount;
        }

        public void setGrabTime(String grabTime) {
            this.grabTime = grabTime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setRedEnvelopeId(String redEnvelopeId) {
            this.redEnvelopeId = redEnvelopeId;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * A separate type from the HeaderBean classes in ShopData and Red_ShopData, so values cannot
     * be assigned across them. msg, status and sys each have a getter and a setter here.
     */
    public static class HeaderBean {
        private String msg;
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
