/*
 * Pairs the shared Header type from the common package with a data part carrying one qrUrl string.
 * A nested HeaderBean with sys, status, msg and msg_cd is declared alongside. Callers read the
 * header for the outcome and the data part for the URL.
 */
package com.belvezo.bean;

import com.belvezo.bean.common.Header;

public class PaypayData {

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

    /**
     * qrUrl is the only data value. It is kept as a plain string and is null until set.
     */
    public static class DataBean {

        private String qrUrl;

        public String getQrUrl() {
            return qrUrl;
        }

        public void setQrUrl(String qrUrl) {
            this.qrUrl = qrUrl;
        }
    }

    /**
     * Declares four header fields, sys, status, msg and msg_cd, each with a plain getter and
     * setter.
     */
    public static class HeaderBean {

        private String sys;
        private int status;
        private String msg;
        private String msg_cd;

        public String getMsg() {
            return msg;
        }

        public String getMsg_cd() {
            return msg_cd;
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

        public void setMsg_cd(String msg_cd) {
            this.msg_cd = msg_cd;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSys(String sys) {
            this.sys = sys;
        }
    }
}
