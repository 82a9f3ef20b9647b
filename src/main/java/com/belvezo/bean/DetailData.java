/*
 * Holds a list of records under a header with a status and a system string. Each record has an id
 * and an aid, an integer amount, inOut, memo, serial number and state strings, a version, and
 * creation and modification times kept as strings. The accessors only store and return values.
 */
package com.belvezo.bean;

import java.util.List;

public class DetailData {


    private HeaderBean header;
    /**
     * Null until set. getData returns the stored list itself, so changes made through it affect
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

        private String aid;
        /**
         * An int amount defaulting to 0, with no sign rule here. This class does not decide
         * whether inOut or a negative amount marks the direction.
         */
        private int amount;
        /**
         * Times are Strings, unlike the Date fields of BaseEntity, so no parsing happens here.
         * Comparing two values therefore sorts by text, and "10" sorts before "9".
         */
        private String createTime;
        private String id;
        private String inOut;
        private String memo;
        private String modifiedTime;
        private String serialsNumber;
        private String state;
        /**
         * An int version defaulting to 0, where BaseEntity uses a nullable Long.
         */
        private int version;

        public String getAid() {
            return aid;
        }

        public int getAmount() {
            return amount;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getId() {
            return id;
        }

        public String getInOut() {
            return inOut;
        }

        public String getMemo() {
            return memo;
        }

        public String getModifiedTime() {
            return modifiedTime;
        }

        public String getSerialsNumber() {
            return serialsNumber;
        }

        public String getState() {
            return state;
        }

        public int getVersion() {
            return version;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setInOut(String inOut) {
            this.inOut = inOut;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public void setModifiedTime(String modifiedTime) {
            this.modifiedTime = modifiedTime;
        }

        public void setSerialsNumber(String serialsNumber) {
            this.serialsNumber = serialsNumber;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }

    public static class HeaderBean {

        /**
         * The status field is 0 until set, and sys is null until set.
         */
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
