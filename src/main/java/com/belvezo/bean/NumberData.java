/*
 * Holds a nested header and a single int count in data.
 */
package com.belvezo.bean;

/**
 * Reply of /grabRedEnvelope/getGrabRedNumber: data is the number of grabs left today.
 */
public class NumberData {

    private HeaderBean header;
    /**
     * An int, so it reads 0 when unset, which is the same as a real count of zero grabs left.
     */
    private int data;

    public HeaderBean getHeader() {
        return header;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    /**
     * Inside NumberData this nested header hides com.belvezo.bean.HeaderBean.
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
