/*
 * Uses the common Header and one DataBean with nine strings. The first seven hold the WeChat Pay
 * app request fields, appid through sign, and the last two hold the app's own order id and order
 * time. Callers check the header before reading any of them.
 */
package com.belvezo.bean;

import com.belvezo.bean.common.Header;

/**
 * Reply of the pay calls (/pay/pay, /groupbuying/order/pay, /market/pay): the WeChat Pay
 * request fields, the order id and the order time.
 */
public class Wxdata {

    private Header header;
    private DataBean data;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        /**
         * A String, not a number, and no numeric conversion happens here.
         */
        private String timestamp;
        /**
         * package is a reserved word in Java, so the field is named packageX. Any mapping from the
         * reply's package key has to target this name.
         */
        private String packageX;
        /**
         * The WeChat Pay signature over the other request fields. Altering any of them after
         * reading makes it stop matching.
         */
        private String sign;
        private String orderId;
        private String orderTime;

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public void setPartnerid(String partnerid) {
            this.partnerid = partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public void setPrepayid(String prepayid) {
            this.prepayid = prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public void setNoncestr(String noncestr) {
            this.noncestr = noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getPackageX() {
            return packageX;
        }

        public void setPackageX(String packageX) {
            this.packageX = packageX;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public void setOrderTime(String orderTime) {
            this.orderTime = orderTime;
        }
    }
}
