/*
 * Pairs a nested header with a single string in data. Callers should read the code session id from
 * data only when the status reports success.
 */
package com.belvezo.bean;

/**
 * Reply of /user/identifyingCode/{mobile}: data is the id of the SMS code session.
 */
public class LongData {

    private HeaderBean header;
    private String data;

    public HeaderBean getHeader() {
        return header;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Inside LongData this nested header hides com.belvezo.bean.HeaderBean, so the two types don't
     * mix.
     */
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
}
