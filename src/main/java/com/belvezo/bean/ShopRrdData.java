/*
 * Carries a header with a status code and a sys string, alongside a single data record of five
 * text fields: amount, grabRed, msg, name and pic. Both parts are plain mutable holders whose
 * setters store values unchanged and whose getters return them as stored.
 */
package com.belvezo.bean;

public class ShopRrdData {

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

        /**
         * amount and grabRed are Strings, so any numeric or yes/no meaning must be parsed by the
         * caller; both are null until set.
         */
        private String amount;
        private String grabRed;
        private String msg;
        private String name;
        private String pic;

        public String getAmount() {
            return amount;
        }

        public String getGrabRed() {
            return grabRed;
        }

        public String getMsg() {
            return msg;
        }

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setGrabRed(String grabRed) {
            this.grabRed = grabRed;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }

    /**
     * ShopRrdData.HeaderBean is its own nested type, so an instance cannot be passed where another
     * bean's same-shaped HeaderBean is expected.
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
