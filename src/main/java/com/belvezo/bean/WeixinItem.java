/*
 * Wraps a nested header and a list of DataBean rows, one per listed WeChat group. Each row has the
 * same id, name, memberCnt, description and price fields as GroupWx.DataBean, without its pictures
 * and with an added modifiedTime string. Callers check the status, then walk the list, which is
 * null until set.
 */
package com.belvezo.bean;

import java.util.List;

/**
 * Reply of /market/wxTeam/list: the WeChat groups on sale in an IM group (price in yuan).
 */
public class WeixinItem {

    private HeaderBean header;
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

    /**
     * Inside WeixinItem this nested header hides com.belvezo.bean.HeaderBean.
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

        private String id;
        private String name;
        private int memberCnt;
        private String description;
        /**
         * A double in yuan, for example 29.9. A list row carries no thumbnail or images.
         */
        private double price;
        /**
         * Kept as the string the reply sends, and this class does not parse it.
         */
        private String modifiedTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getMemberCnt() {
            return memberCnt;
        }

        public void setMemberCnt(int memberCnt) {
            this.memberCnt = memberCnt;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getModifiedTime() {
            return modifiedTime;
        }

        public void setModifiedTime(String modifiedTime) {
            this.modifiedTime = modifiedTime;
        }
    }
}
