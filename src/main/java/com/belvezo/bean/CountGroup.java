/*
 * Holds a list of per-group counts under a header with a message code, a status and a system
 * string. Each entry pairs a group id with an integer count, and the accessors store and return
 * values as given.
 */
package com.belvezo.bean;

import java.util.List;

public class CountGroup {

    private HeaderBean header;
    /**
     * Null until set. getData returns the stored list itself, so a caller's changes to it affect
     * this object.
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

        private int count;
        /**
         * The underscore name yields the accessors getGroup_id and setGroup_id, so the bean
         * property is "group_id". The count field defaults to 0.
         */
        private String group_id;

        public int getCount() {
            return count;
        }

        public String getGroup_id() {
            return group_id;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }
    }

    public static class HeaderBean {

        private String msg_cd;
        private int status;
        private String sys;

        public String getMsg_cd() {
            return msg_cd;
        }

        public int getStatus() {
            return status;
        }

        public String getSys() {
            return sys;
        }

        public void setMsg_cd(String msg_cd) {
            this.msg_cd = msg_cd;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSys(String sys) {
            this.sys = sys;
        }
    }
}
