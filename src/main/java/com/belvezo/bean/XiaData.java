/*
 * Pairs a header holding status and sys with a single text data value; both are plain mutable
 * holders.
 */
package com.belvezo.bean;

public class XiaData {

    private HeaderBean header;
    /**
     * data is a bare String rather than a nested record, null until set.
     */
    private String data;

    public String getData() {
        return data;
    }

    public HeaderBean getHeader() {
        return header;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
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
