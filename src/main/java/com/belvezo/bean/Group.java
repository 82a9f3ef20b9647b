/*
 * Holds the list of groups around a point, each with its place, counts and whether the user has
 * joined it or it holds a red envelope.
 */
package com.belvezo.bean;

import java.util.List;

/**
 * Reply of /im/group/radiusGroups: the groups around a point, for the red-packet map.
 */
public class Group {

    /**
     * Null when the reply has no data.
     */
    private List<GroupData> data;

    public List<GroupData> getData() {
        return data;
    }

    public void setData(List<GroupData> data) {
        this.data = data;
    }

    public static class GroupData {

        private String groupId;
        private String name;
        private String intro;
        private String photoUrl;
        /**
         * Primitive counts: a missing count reads as 0.
         */
        private int memberCnt;
        private int redCnt;
        /**
         * Coordinates as doubles, for placing the group's marker on the map.
         */
        private double lat;
        private double lng;
        /**
         * Boxed, so a reply without it leaves null; unboxing that null into a boolean throws a
         * NullPointerException, so it is checked first.
         */
        private Boolean isJoined;
        /**
         * Primitive, so a missing value reads as false.
         */
        private boolean hasRed;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public int getMemberCnt() {
            return memberCnt;
        }

        public void setMemberCnt(int memberCnt) {
            this.memberCnt = memberCnt;
        }

        public int getRedCnt() {
            return redCnt;
        }

        public void setRedCnt(int redCnt) {
            this.redCnt = redCnt;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        /**
         * Named getIsJoined, not isJoined, because the field is a Boolean object.
         */
        public Boolean getIsJoined() {
            return isJoined;
        }

        public void setIsJoined(Boolean isJoined) {
            this.isJoined = isJoined;
        }

        /**
         * Named isHasRed, a primitive getter built from the field name hasRed.
         */
        public boolean isHasRed() {
            return hasRed;
        }

        public void setHasRed(boolean hasRed) {
            this.hasRed = hasRed;
        }
    }
}
