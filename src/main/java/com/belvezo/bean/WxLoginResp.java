/*
 * Holds the result of a login as a shared Header plus a data record. The record has an app token,
 * an im account id and token, a mobile, a nickname, a photo, a region, a sex, a sign and a wx
 * nickname. Unlike the other beans, it uses the common Header type rather than a nested
 * HeaderBean. The fields are plain holders except mobile, whose setter converts any object to its
 * string form.
 */
package com.belvezo.bean;

import com.belvezo.bean.common.Header;

public class WxLoginResp {

    private DataBean data;
    private Header header;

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

    public static class DataBean {

        private String app_token;
        private String im_accid;
        private String im_token;
        /**
         * photoUrl is typed Object, and its setter and getter pass the value through with no
         * conversion, unlike mobile.
         */
        private Object photoUrl;
        private String nickname;
        private String region;
        /**
         * sex is kept as text here, not as an int.
         */
        private String sex;
        private String sign;
        private String wxNickname;

        public String getApp_token() {
            return app_token;
        }

        public String getIm_accid() {
            return im_accid;
        }

        public String getIm_token() {
            return im_token;
        }

        /**
         * Returns the string stored by setMobile, or null if it was never set or was set to null.
         */
        public String getMobile() {
            return mobile;
        }

        public String getNickname() {
            return nickname;
        }

        public Object getPhotoUrl() {
            return photoUrl;
        }

        public String getRegion() {
            return region;
        }

        public String getSex() {
            return sex;
        }

        public String getSign() {
            return sign;
        }

        public String getWxNickname() {
            return wxNickname;
        }

        public void setApp_token(String app_token) {
            this.app_token = app_token;
        }

        public void setIm_accid(String im_accid) {
            this.im_accid = im_accid;
        }

        public void setIm_token(String im_token) {
            this.im_token = im_token;
        }
        /**
         * The field sits after several accessors; Java field order within a class does not affect
         * how the accessors see it.
         */
        private String mobile;

        /**
         * Accepts any Object and stores its toString result: for example, an Integer 42 becomes
         * "42", a String is stored as is and null stays null. Because this is the only mobile
         * setter, a String argument also resolves to this overload.
         */
        public void setMobile(Object mobile) {
            this.mobile = mobile != null ? mobile.toString() : null;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPhotoUrl(Object photoUrl) {
            this.photoUrl = photoUrl;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setWxNickname(String wxNickname) {
            this.wxNickname = wxNickname;
        }
    }
}
