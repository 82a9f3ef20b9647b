/*
 * Holds only a nested header, so success or failure is read from status and msg alone.
 */
package com.belvezo.bean;

/**
 * Reply of /complaints/submit: the header only.
 */
public class YijianData {

    private HeaderBean header;

    public HeaderBean getHeader() {
        return header;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    /**
     * Inside YijianData this nested header hides com.belvezo.bean.HeaderBean.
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
