/*
 * Models an order-related lookup as a header and a data part. The data part holds a group-buying
 * name, an order id, a flag canSubmitException, and a nested user record with nickname, photo,
 * name, id, accid and mobile. Callers check the header, then read the data and its user. All
 * values are stored exactly as set, with no checks.
 */
package com.belvezo.bean;

public class PickconData {

    private HeaderBean header;
    private DataBean data;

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

    public static class DataBean {

        private String groupBuyingName;
        private UserInfoBean userInfo;
        /**
         * A plain boolean that reads as false when unset, so a missing value looks the same as an
         * explicit false.
         */
        private boolean canSubmitException;
        private String orderId;

        public String getGroupBuyingName() {
            return groupBuyingName;
        }

        public String getOrderId() {
            return orderId;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public boolean isCanSubmitException() {
            return canSubmitException;
        }

        public void setCanSubmitException(boolean canSubmitException) {
            this.canSubmitException = canSubmitException;
        }

        public void setGroupBuyingName(String groupBuyingName) {
            this.groupBuyingName = groupBuyingName;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setUserInfo(UserInfoBean userInfo) {
            this.userInfo = userInfo;
        }

        /**
         * The user record nested in the data part. Most of its fields are strings, but name is
         * typed as Object.
         */
        public static class UserInfoBean {

            private String nickname;
            private String photoUrl;
            /**
             * name is an Object, not a String. A caller wanting text must check its type or call
             * toString, and must handle null.
             */
            private Object name;
            private String id;
            private String accid;
            private String mobile;

            public String getAccid() {
                return accid;
            }

            public String getId() {
                return id;
            }

            public String getMobile() {
                return mobile;
            }

            public Object getName() {
                return name;
            }

            public String getNickname() {
                return nickname;
            }

            public String getPhotoUrl() {
                return photoUrl;
            }

            public void setAccid(String accid) {
                this.accid = accid;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public void setName(Object name) {
                this.name = name;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public void setPhotoUrl(String photoUrl) {
                this.photoUrl = photoUrl;
            }
        }
    }

    /**
     * The header carries sys, an int status and a msg string, each with a plain getter and setter.
     */
    public static class HeaderBean {

        private String sys;
        private int status;
        private String msg;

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
