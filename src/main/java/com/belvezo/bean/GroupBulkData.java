/*
 * Holds the pick-up code of a group-buying order: the order, its code image, the amount paid,
 * where to collect it and the buyer.
 */
package com.belvezo.bean;

/**
 * Reply of /gb/pickup/getPickUpCode: the pick-up QR code of an order (money in fen).
 */
public class GroupBulkData {

    /**
     * Null when the reply has no data.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String orderId;
        /**
         * The address of the QR code image for collecting the order.
         */
        private String codeUrl;
        /**
         * Whole fen, not yuan: 1250 is 12.50 yuan, so it is divided by 100 before showing.
         */
        private int payMoney;
        private String groupBuyingName;
        private String deliveryAddress;
        /**
         * deliveryLat and deliveryLng give the pick-up place as doubles, matching deliveryAddress.
         */
        private double deliveryLat;
        private double deliveryLng;
        /**
         * The buyer's nickname, photo and mobile; null when the reply has no userInfo.
         */
        private UserInfoBean userInfo;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getCodeUrl() {
            return codeUrl;
        }

        public void setCodeUrl(String codeUrl) {
            this.codeUrl = codeUrl;
        }

        public int getPayMoney() {
            return payMoney;
        }

        public void setPayMoney(int payMoney) {
            this.payMoney = payMoney;
        }

        public String getGroupBuyingName() {
            return groupBuyingName;
        }

        public void setGroupBuyingName(String groupBuyingName) {
            this.groupBuyingName = groupBuyingName;
        }

        public String getDeliveryAddress() {
            return deliveryAddress;
        }

        public void setDeliveryAddress(String deliveryAddress) {
            this.deliveryAddress = deliveryAddress;
        }

        public double getDeliveryLat() {
            return deliveryLat;
        }

        public void setDeliveryLat(double deliveryLat) {
            this.deliveryLat = deliveryLat;
        }

        public double getDeliveryLng() {
            return deliveryLng;
        }

        public void setDeliveryLng(double deliveryLng) {
            this.deliveryLng = deliveryLng;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfoBean userInfo) {
            this.userInfo = userInfo;
        }

        /**
         * Static so it can be built without a DataBean instance.
         */
        public static class UserInfoBean {

            private String nickname;
            private String photoUrl;
            private String mobile;

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getPhotoUrl() {
                return photoUrl;
            }

            public void setPhotoUrl(String photoUrl) {
                this.photoUrl = photoUrl;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }
        }
    }
}
