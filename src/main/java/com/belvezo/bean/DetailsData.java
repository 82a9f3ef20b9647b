/*
 * Holds the detail reply of a map red envelope before it is grabbed. Unlike the other replies it
 * uses common.Header, not HeaderBean. The data carries the advert shown while waiting, its sender
 * and the wait time.
 */
package com.belvezo.bean;

import com.belvezo.bean.common.Header;

/**
 * Reply of /grabRedEnvelope/detail: a map red envelope before it is grabbed
 * (loadRedTime is the wait in seconds).
 */
public class DetailsData {

    /**
     * Of type common.Header; code reading it must use that class's getters.
     */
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

        /**
         * advId, advDesc, pic1, linkUrl and shortDescribe describe the advert shown with the
         * envelope.
         */
        private String advId;
        private String advDesc;
        /**
         * nickname and photoUrl are shown for the envelope's sender.
         */
        private String nickname;
        private String photoUrl;
        private String pic1;
        private String linkUrl;
        private String shortDescribe;
        /**
         * A primitive, so a reply without it leaves 0 and not null.
         */
        private int loadRedTime;

        public String getAdvId() {
            return advId;
        }

        public void setAdvId(String advId) {
            this.advId = advId;
        }

        public String getAdvDesc() {
            return advDesc;
        }

        public void setAdvDesc(String advDesc) {
            this.advDesc = advDesc;
        }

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

        public String getPic1() {
            return pic1;
        }

        public void setPic1(String pic1) {
            this.pic1 = pic1;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public String getShortDescribe() {
            return shortDescribe;
        }

        public void setShortDescribe(String shortDescribe) {
            this.shortDescribe = shortDescribe;
        }

        public int getLoadRedTime() {
            return loadRedTime;
        }

        public void setLoadRedTime(int loadRedTime) {
            this.loadRedTime = loadRedTime;
        }
    }
}
