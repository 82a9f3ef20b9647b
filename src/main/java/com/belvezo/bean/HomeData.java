/*
 * Pairs a nested header with one DataBean holding profile text, the user's group id, two money
 * totals and two switch flags. Callers read the header status first and then data, which stays
 * null until set.
 */
package com.belvezo.bean;

/**
 * Reply of /home/homepage: a user's profile and settings.
 */
public class HomeData {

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
     * Inside HomeData this nested HeaderBean hides com.belvezo.bean.HeaderBean, so a header from
     * here can't be passed where the top-level type is expected.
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

        private String nickname;
        private String photoUrl;
        private String sign;
        /**
         * sex and region are plain strings, and no set of allowed values is enforced here.
         */
        private String sex;
        private String region;
        private String groupId;
        /**
         * grabMoney and sendMoney are doubles that read 0.0 when unset. This class does no
         * conversion or rounding on them.
         */
        private double grabMoney;
        private double sendMoney;
        /**
         * The fields keep their "is" prefix, so the accessors are named
         * isIsOpenKnock/setIsOpenKnock and isIsOpenNotDisturb/setIsOpenNotDisturb. Both flags read
         * false when unset, the same as a switch that is off.
         */
        private boolean isOpenKnock;
        private boolean isOpenNotDisturb;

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

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public double getGrabMoney() {
            return grabMoney;
        }

        public void setGrabMoney(double grabMoney) {
            this.grabMoney = grabMoney;
        }

        public double getSendMoney() {
            return sendMoney;
        }

        public void setSendMoney(double sendMoney) {
            this.sendMoney = sendMoney;
        }

        public boolean isIsOpenKnock() {
            return isOpenKnock;
        }

        public void setIsOpenKnock(boolean isOpenKnock) {
            this.isOpenKnock = isOpenKnock;
        }

        public boolean isIsOpenNotDisturb() {
            return isOpenNotDisturb;
        }

        public void setIsOpenNotDisturb(boolean isOpenNotDisturb) {
            this.isOpenNotDisturb = isOpenNotDisturb;
        }
    }
}
