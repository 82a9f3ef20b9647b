/*
 * Holds the group cards near the user: a header and one entry per group with its name, photo,
 * owner, red count and joined flag.
 */
package com.belvezo.bean;

import java.util.List;

/**
 * Reply of /im/group/cardGroup: the group cards near the user (status -10: not signed in).
 */
public class GroupCan {

    private HeaderBean header;
    /**
     * Null when the reply has no data.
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

        private String groupId;
        private String name;
        private String photoUrl;
        private String ownerName;
        /**
         * Primitive, so a reply without it reads as not joined.
         */
        private boolean isJoined;
        /**
         * A primitive count: a missing value reads as 0.
         */
        private int redCount;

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

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public String getOwnerName() {
            return ownerName;
        }

        public void setOwnerName(String ownerName) {
            this.ownerName = ownerName;
        }

        /**
         * Named isIsJoined, a primitive getter built from the field name isJoined.
         */
        public boolean isIsJoined() {
            return isJoined;
        }

        public void setIsJoined(boolean isJoined) {
            this.isJoined = isJoined;
        }

        public int getRedCount() {
            return redCount;
        }

        public void setRedCount(int redCount) {
            this.redCount = redCount;
        }
    }
}
