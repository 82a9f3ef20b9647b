/*
 * Holds a header with status, sys and msg_cd fields, and a data record. The record has a
 * group-buying id and name, a group id, an int state and a list of product entries. Every class is
 * a plain mutable holder that stores and returns values unchanged.
 */
package com.belvezo.bean;

import java.util.List;

public class UnderData {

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

        private String groupBuyingId;
        private String groupBuyingName;
        private String groupId;
        /**
         * state is a plain int that defaults to 0; no range or set of allowed values is checked
         * here.
         */
        private int state;
        /**
         * The product list is stored and returned by reference, so edits through getListProductDto
         * affect this bean; it is null until set.
         */
        private List<ListProductDtoBean> listProductDto;

        public String getGroupBuyingId() {
            return groupBuyingId;
        }

        public String getGroupBuyingName() {
            return groupBuyingName;
        }

        public String getGroupId() {
            return groupId;
        }

        public List<ListProductDtoBean> getListProductDto() {
            return listProductDto;
        }

        public int getState() {
            return state;
        }

        public void setGroupBuyingId(String groupBuyingId) {
            this.groupBuyingId = groupBuyingId;
        }

        public void setGroupBuyingName(String groupBuyingName) {
            this.groupBuyingName = groupBuyingName;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setListProductDto(List<ListProductDtoBean> listProductDto) {
            this.listProductDto = listProductDto;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    public static class HeaderBean {

        /**
         * msg_cd is extra header text beside status and sys, null until set.
         */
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
