/*
 * Declares no header type of its own, so it uses the top-level HeaderBean from the same package,
 * plus one DataBean describing a single purchase. Callers decide whether the purchase is paid by
 * comparing the state string.
 */
package com.belvezo.bean;

/**
 * Reply of /market/orderInfo/{id}: a WeChat-group purchase (payMode 1 WeChat, 2 Alipay,
 * 3 balance, 4 bank; state "COMPLETE" when paid).
 */
public class InfoWX {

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

    public static class DataBean {

        private String id;
        private String productName;
        private String createTime;
        private String tradeId;
        /**
         * A double that reads 0.0 when unset. This class does no rounding.
         */
        private double payAmount;
        /**
         * An int code. An unset value reads 0, which lies outside the 1 to 4 range listed above.
         */
        private int payMode;
        /**
         * A String, so compare with "COMPLETE".equals(state). When state is null that check gives
         * false rather than a NullPointerException.
         */
        private String state;
        /**
         * verify, service and wxId are plain strings kept as received, and each is null when
         * absent.
         */
        private String verify;
        private String service;
        private String wxId;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getTradeId() {
            return tradeId;
        }

        public void setTradeId(String tradeId) {
            this.tradeId = tradeId;
        }

        public double getPayAmount() {
            return payAmount;
        }

        public void setPayAmount(double payAmount) {
            this.payAmount = payAmount;
        }

        public int getPayMode() {
            return payMode;
        }

        public void setPayMode(int payMode) {
            this.payMode = payMode;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getVerify() {
            return verify;
        }

        public void setVerify(String verify) {
            this.verify = verify;
        }

        public String getService() {
            return service;
        }

        public void setService(String service) {
            this.service = service;
        }

        public String getWxId() {
            return wxId;
        }

        public void setWxId(String wxId) {
            this.wxId = wxId;
        }
    }
}
