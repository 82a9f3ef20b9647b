/*
 * Models a radar result as a header and a data part. The data part holds four int counts, bound,
 * showNum, radarNum and redEnvelopeCount, plus a list of entries. Each entry carries an id, a
 * group id, a nickname, a photo, an amount, a number and an optional count, plus three
 * Object-typed fields. Callers check the header, then walk the list. Only getRedCount derives a
 * value; everything else is returned exactly as stored.
 */
package com.belvezo.bean;

import java.util.List;

public class RaderData {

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
         * These four counts are ints and read as 0 when unset. redEnvelopeCount is not computed
         * from the list, so it need not equal the list's size.
         */
        private int bound;
        private int showNum;
        private int radarNum;
        private int redEnvelopeCount;
        /**
         * The list is stored and returned without copying and stays null until set.
         */
        private List<RedEnvelopeBean> redEnvelope;

        public int getBound() {
            return bound;
        }

        public int getRadarNum() {
            return radarNum;
        }

        public List<RedEnvelopeBean> getRedEnvelope() {
            return redEnvelope;
        }

        public int getRedEnvelopeCount() {
            return redEnvelopeCount;
        }

        public int getShowNum() {
            return showNum;
        }

        public void setBound(int bound) {
            this.bound = bound;
        }

        public void setRadarNum(int radarNum) {
            this.radarNum = radarNum;
        }

        public void setRedEnvelope(List<RedEnvelopeBean> redEnvelope) {
            this.redEnvelope = redEnvelope;
        }

        public void setRedEnvelopeCount(int redEnvelopeCount) {
            this.redEnvelopeCount = redEnvelopeCount;
        }

        public void setShowNum(int showNum) {
            this.showNum = showNum;
        }

        public static class RedEnvelopeBean {

            private int number;
            private String nickname;
            private String id;
            private String groupId;
            /**
             * actualAmount is a double, so decimal amounts may carry binary rounding error, for
             * example 0.1 + 0.2 does not equal exactly 0.3.
             */
            private double actualAmount;
            /**
             * groupType, advPic and questionAnswer are typed as Object and may hold any type or
             * null. A caller must check the type before use.
             */
            private Object groupType;
            private String photoUrl;
            private Object advPic;
            private Object questionAnswer;
            /**
             * redCount is a boxed Integer, so it can be null when never set. The getter hides this
             * by mapping null to 0.
             */
            private Integer redCount;

            public double getActualAmount() {
                return actualAmount;
            }

            public Object getAdvPic() {
                return advPic;
            }

            public String getGroupId() {
                return groupId;
            }

            public Object getGroupType() {
                return groupType;
            }

            public String getId() {
                return id;
            }

            public String getNickname() {
                return nickname;
            }

            public int getNumber() {
                return number;
            }

            public String getPhotoUrl() {
                return photoUrl;
            }

            public Object getQuestionAnswer() {
                return questionAnswer;
            }

            public int getRedCount() {
                // Unboxing a null Integer would throw, so null is returned as 0. An unset count
                // and an explicit 0 therefore look the same to callers.
                return redCount == null ? 0 : redCount;
            }

            public void setActualAmount(double actualAmount) {
                this.actualAmount = actualAmount;
            }

            public void setAdvPic(Object advPic) {
                this.advPic = advPic;
            }

            public void setGroupId(String groupId) {
                this.groupId = groupId;
            }

            public void setGroupType(Object groupType) {
                this.groupType = groupType;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public void setNumber(int number) {
                this.number = number;
            }

            public void setPhotoUrl(String photoUrl) {
                this.photoUrl = photoUrl;
            }

            public void setQuestionAnswer(Object questionAnswer) {
                this.questionAnswer = questionAnswer;
            }

            public void setRedCount(int redCount) {
                // The int argument is autoboxed, so once this setter runs, redCount is never null
                // again.
                this.redCount = redCount;
            }
        }
    }

    /**
     * The header carries only sys and an int status; status reads as 0 when unset.
     */
    public static class HeaderBean {

        private String sys;
        private int status;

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
