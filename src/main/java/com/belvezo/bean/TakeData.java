/*
 * Pairs a header with a list of address records. Each record holds user and record ids, province,
 * city and area ids, a customer name, a mobile, a post code, detail and whole address text, a
 * default flag and a version. The classes are plain mutable holders: setters store what they get
 * and getters return it unchanged.
 */
package com.belvezo.bean;

import java.util.List;

public class TakeData {

    private HeaderBean header;
    /**
     * getData returns the stored list reference itself, so edits through it change this bean; it
     * is null until set.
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

        /**
         * The region id fields and wholeAddress are stored independently; setting one does not
         * update the others.
         */
        private String areaId;
        private String cityId;
        private String customerName;
        private String detailAddress;
        private String id;
        /**
         * isDefault is an int that defaults to 0; nothing here keeps at most one record in a list
         * marked as default.
         */
        private int isDefault;
        private String mobile;
        private String postCode;
        private String provinceId;
        private String userId;
        /**
         * version is typed Object, so it holds any runtime type unchanged and is null until set.
         */
        private Object version;
        private String wholeAddress;

        public String getAreaId() {
            return areaId;
        }

        public String getCityId() {
            return cityId;
        }

        public String getCustomerName() {
            return customerName;
        }

        public String getDetailAddress() {
            return detailAddress;
        }

        public String getId() {
            return id;
        }

        public int getIsDefault() {
            return isDefault;
        }

        public String getMobile() {
            return mobile;
        }

        public String getPostCode() {
            return postCode;
        }

        public String getProvinceId() {
            return provinceId;
        }

        public String getUserId() {
            return userId;
        }

        public Object getVersion() {
            return version;
        }

        public String getWholeAddress() {
            return wholeAddress;
        }

        public void setAreaId(String areaId) {
            this.areaId = areaId;
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
        }

        public void setCustomerName(String customerName) {
            this.customerName = customerName;
        }

        public void setDetailAddress(String detailAddress) {
            this.detailAddress = detailAddress;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsDefault(int isDefault) {
            this.isDefault = isDefault;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setPostCode(String postCode) {
            this.postCode = postCode;
        }

        public void setProvinceId(String provinceId) {
            this.provinceId = provinceId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setVersion(Object version) {
            this.version = version;
        }

        public void setWholeAddress(String wholeAddress) {
            this.wholeAddress = wholeAddress;
        }
    }

    /**
     * Header for the address list: status reads 0 and sys null until set.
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
