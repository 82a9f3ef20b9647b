/*
 * Holds one user profile alongside a header. The profile has app and IM tokens, an IM account id,
 * a nickname, a photo URL, sex and wxNickname as strings, plus mobile, region and sign typed
 * Object. Each nested type only stores values and returns them.
 */
package com.belvezo.bean;

public class DenData {


    /**
     * Both parts are null until set.
     */
    private DataBean data;
    private HeaderBean header;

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

        /**
         * The token fields are plain Strings held in memory and exposed by public getters, so
         * anything that logs or serializes this object carries them too. The underscore names give
         * accessors such as getApp_token and getIm_accid.
         */
        private String app_token;
        private String im_accid;
        private String im_token;
        /**
         * The mobile, region and sign fields are Object-typed, so they may hold any value or null.
         * Callers must check the type before casting.
         */
        private Object mobile;
        private String nickname;
        private String photoUrl;
        private Object region;
        /**
         * The sex field is free text, and no set of allowed values is checked.
         */
        private String sex;
        private Object sign;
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

        public Object getMobile() {
            return mobile;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public Object getRegion() {
            return region;
        }

        public String getSex() {
            return sex;
        }

        public Object getSign() {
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

        public void setMobile(Object mobile) {
            this.mobile = mobile;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public void setRegion(Object region) {
            this.region = region;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setSign(Object sign) {
            this.sign = sign;
        }

        public void setWxNickname(String wxNickname) {
            this.wxNickname = wxNickname;
        }
    }

    /**
     * Header with a message, a status and a system string. The msg field has a getter but no
     * setter here, so callers can read it but not assign it through this class.
     */
    public static class HeaderBean {

        private String msg;
        /**
         * The status field is 0 until set.
         */
        private int status;
        private String sys;

        public String getMsg() {
            return msg;
        }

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
