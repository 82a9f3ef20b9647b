/*
 * Holds a header and a data record. The record carries a group id and type, a question with three
 * answer options A, B and C, and answerWrong and redOver flags. It also holds a cash limit, a user
 * balance, nickname, sex, photo and a record list. DataBean and AnswerItemBean implement
 * Serializable; TeamRed and its HeaderBean do not, so the data part can go through Java
 * serialization on its own. All setters and getters store and return values unchanged.
 */
package com.belvezo.bean;

import java.io.Serializable;
import java.util.List;

public class TeamRed {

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

    /**
     * Serializing a DataBean also writes its answerItem and redRecordList, and the latter succeeds
     * only if the list and its elements are serializable at runtime. No serialVersionUID is
     * declared, so the JVM derives one from the class shape; changing the fields changes that id,
     * and older serialized forms then fail to read.
     */
    public static class DataBean  implements Serializable {

        private AnswerItemBean answerItem;
        private boolean answerWrong;
        /**
         * cashLimit and userBalance are ints, so they hold only whole numbers; both read 0 until
         * set.
         */
        private int cashLimit;
        private String groupId;
        private int groupType;
        /**
         * hasBest is text rather than a boolean, so callers compare its string value; it is null
         * until set.
         */
        private String hasBest;
        private String id;
        private String nickname;
        private String photoUrl;
        private String question;
        private boolean redOver;
        private int sex;
        private int userBalance;
        /**
         * The List<?> wildcard accepts a list of any element type; elements come back as Object
         * and must be cast by the caller.
         */
        private List<?> redRecordList;

        public AnswerItemBean getAnswerItem() {
            return answerItem;
        }

        public int getCashLimit() {
            return cashLimit;
        }

        public String getGroupId() {
            return groupId;
        }

        public int getGroupType() {
            return groupType;
        }

        public String getHasBest() {
            return hasBest;
        }

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public String getQuestion() {
            return question;
        }

        public List<?> getRedRecordList() {
            return redRecordList;
        }

        public int getSex() {
            return sex;
        }

        public int getUserBalance() {
            return userBalance;
        }

        public boolean isAnswerWrong() {
            return answerWrong;
        }

        public boolean isRedOver() {
            return redOver;
        }

        public void setAnswerItem(AnswerItemBean answerItem) {
            this.answerItem = answerItem;
        }

        public void setAnswerWrong(boolean answerWrong) {
            this.answerWrong = answerWrong;
        }

        public void setCashLimit(int cashLimit) {
            this.cashLimit = cashLimit;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setGroupType(int groupType) {
            this.groupType = groupType;
        }

        public void setHasBest(String hasBest) {
            this.hasBest = hasBest;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public void setRedOver(boolean redOver) {
            this.redOver = redOver;
        }

        public void setRedRecordList(List<?> redRecordList) {
            this.redRecordList = redRecordList;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setUserBalance(int userBalance) {
            this.userBalance = userBalance;
        }

        /**
         * Holds the three option texts A, B and C; it implements Serializable so it can be written
         * along with its enclosing DataBean.
         */
        public static class AnswerItemBean implements Serializable {

            private String A;
            private String B;
            private String C;

            public String getA() {
                return A;
            }

            public String getB() {
                return B;
            }

            public String getC() {
                return C;
            }

            public void setA(String A) {
                this.A = A;
            }

            public void setB(String B) {
                this.B = B;
            }

            public void setC(String C) {
                this.C = C;
            }
        }
    }

    /**
     * This header does not implement Serializable, unlike DataBean.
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
