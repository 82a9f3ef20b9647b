/*
 * Wraps the recommendation reply as a header and an optional DataBean. Callers check the header
 * status before reading data, and must handle data being null.
 */
package com.belvezo.bean;

/**
 * Reply of /gb/group/getRecommendGroup: the group recommended after sign-in, and whether the
 * user is in it already (data is null when there is none).
 */
public class GroupRecommend {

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
     * Inside GroupRecommend this nested HeaderBean hides com.belvezo.bean.HeaderBean, so the two
     * types are not interchangeable even though their fields match.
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

        /**
         * Reads false when unset, which looks the same as a real "not in the group" answer.
         */
        private boolean inGroup;
        private String groupId;

        public boolean isInGroup() {
            return inGroup;
        }

        public void setInGroup(boolean inGroup) {
            this.inGroup = inGroup;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }
}
