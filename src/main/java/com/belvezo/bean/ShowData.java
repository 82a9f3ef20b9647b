/*
 * Pairs a header with a list of group entries. Each entry holds ids, a name, an intro, a member
 * count, owner details, a photo, a location, a visibility range, join state and a hasRed flag. All
 * classes are plain mutable holders with no checks or conversion. Unset booleans read false, ints
 * 0 and references null.
 */
package com.belvezo.bean;

import java.util.List;

public class ShowData {

    private HeaderBean header;
    /**
     * Unlike beans whose data part is a single object, data here is a list; getData returns the
     * stored reference itself, null until setData runs.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public HeaderBean getHeader() {
        return header;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    public static class DataBean {

        private String groupId;
        /**
         * hasJoined (an int) and isJoined (a boolean) are independent fields; setting one leaves
         * the other untouched, so code reading join state must use one of them consistently.
         */
        private int hasJoined;
        /**
         * hasRed is read through isHasRed and isJoined through isIsJoined; both default to false.
         */
        private boolean hasRed;
        private String intro;
        private boolean isJoined;
        /**
         * lat and lng are stored without any range check and read 0.0 until set.
         */
        private double lat;
        private double lng;
        private String masterId;
        /**
         * memberCnt is text, so counts must be parsed before comparing or summing; for example,
         * "12" parses to 12, and the field stays null if never set.
         */
        private String memberCnt;
        private String name;
        private String ownerId;
        private String ownerName;
        private String photoUrl;
        /**
         * visibleRange is a plain int with no range enforced here.
         */
        private int visibleRange;

        public String getGroupId() {
            return groupId;
        }

        public int getHasJoined() {
            return hasJoined;
        }

        public String getIntro() {
            return intro;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public String getMasterId() {
            return masterId;
        }

        public String getMemberCnt() {
            return memberCnt;
        }

        public String getName() {
            return name;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public String getOwnerName() {
            return ownerName;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public int getVisibleRange() {
            return visibleRange;
        }

        public boolean isHasRed() {
            return hasRed;
        }

        public boolean isIsJoined() {
            return isJoined;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setHasJoined(int hasJoined) {
            this.hasJoined = hasJoined;
        }

        public void setHasRed(boolean hasRed) {
            this.hasRed = hasRed;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setIsJoined(boolean isJoined) {
            this.isJoined = isJoined;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public void setMasterId(String masterId) {
            this.masterId = masterId;
        }

        public void setMemberCnt(String memberCnt) {
            this.memberCnt = memberCnt;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public void setOwnerName(String ownerName) {
            this.ownerName = ownerName;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public void setVisibleRange(int visibleRange) {
            this.visibleRange = visibleRange;
        }
    }

    /**
     * Header for the group list: status reads 0 and sys null until set.
     */
    public static class HeaderBean {

        private int status;
        private String sys;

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
