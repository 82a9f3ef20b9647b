/*
 * Keeps a nested header and a DataBean with two string ids. Callers check the status before using
 * the ids, because data is null until set.
 */
package com.belvezo.bean;

/**
 * Reply of /sendredenvelope/lbs: the red envelope made and the order to pay for it.
 */
public class HtaData {

    private HeaderBean header;
    private DataBean data;

    public HeaderBean getHeader() {
        return header;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Nested header with the same shape as com.belvezo.bean.HeaderBean, but a distinct type inside
     * HtaData.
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

    public static class DataBean {

        /**
         * Two separate ids: the envelope's id and the payment order's id. Pass orderId, not id,
         * wherever an order id is asked for.
         */
        private String id;
        private String orderId;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }
    }
}
