/*
 * Models a list result as a header and a list of entries rather than a single data object. Each
 * entry holds strings for URLs, content, sender account, picture, a linked id and a time tag, plus
 * int state and type codes. All values are stored as set, with no parsing or checks.
 */
package com.belvezo.bean;

import java.util.List;

public class RedFoundData {
    private HeaderBean header;
    /**
     * data is a list, not one object. It is null until set and is stored and returned without
     * copying.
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
        private String answerUrl;
        private String content;
        private String fromAccount;
        private String pic;
        private String productUrl;
        private String redEnvelopeId;
        /**
         * state and type are raw int codes whose meaning is not defined here. They read as 0 when
         * unset.
         */
        private int state;
        /**
         * timeTag is kept as a string, so parsing or sorting by time is left to the caller.
         */
        private String timeTag;
        private int type;

        public String getAnswerUrl() {
            return answerUrl;
        }

        public String getContent() {
            return content;
        }

        public String getFromAccount() {
            return fromAccount;
        }

        public String getPic() {
            return pic;
        }

        public String getProductUrl() {
            return productUrl;
        }

        public String getRedEnvelopeId() {
            return redEnvelopeId;
        }

        public int getState() {
            return state;
        }

        public String getTimeTag() {
            return timeTag;
        }

        public int getType() {
            return type;
        }

        public void setAnswerUrl(String answerUrl) {
            this.answerUrl = answerUrl;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setFromAccount(String fromAccount) {
            this.fromAccount = fromAccount;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setProductUrl(String productUrl) {
            this.productUrl = productUrl;
        }

        public void setRedEnvelopeId(String redEnvelopeId) {
            this.redEnvelopeId = redEnvelopeId;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setTimeTag(String timeTag) {
            this.timeTag = timeTag;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * This header carries msg_cd with an int status and sys, but has no msg field.
     */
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
