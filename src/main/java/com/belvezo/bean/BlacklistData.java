/*
 * Holds the blacklist reply: a header and a list with one entry per blacklisted user.
 */
package com.belvezo.bean;

import java.util.List;

/**
 * Reply of /blacklist/getBlacklist: the users the current user has blacklisted.
 */
public class BlacklistData {

    private HeaderBean header;
    /**
     * Null when the reply has no data, so callers check it before iterating.
     */
    private List<DataBean> data;

    public HeaderBean getHeader() {
        return header;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String nickname;
        private String photoUrl;
        /**
         * The id of the blacklisted user, as opposed to the one who blacklisted them.
         */
        private String blacklistUserId;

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

        public String getBlacklistUserId() {
            return blacklistUserId;
        }

        public void setBlacklistUserId(String blacklistUserId) {
            this.blacklistUserId = blacklistUserId;
        }
    }
}
