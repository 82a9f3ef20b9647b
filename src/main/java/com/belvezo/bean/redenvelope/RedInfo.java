/*
 * Holds one red-envelope record as a pair: a DataBean with the envelope's fields and a Header from
 * the common package, each reached through a plain getter and setter. DataBean keeps every value
 * exactly as set, with no checks, conversion or links between fields, so a numeric code and its
 * matching text field can disagree if only one is set. Fields typed Object accept any value and
 * give readers no type guarantee. The nested HeaderBean is a separate plain holder for msg, status
 * and sys.
 */
package com.belvezo.bean.redenvelope;

import com.belvezo.bean.common.Header;

public class RedInfo {
    /**
     * Starts null, and getData returns null until setData is called, so callers must check it
     * before reading fields through it.
     */
    private DataBean data;
    /**
     * Typed as the shared Header class, not the nested HeaderBean below; it starts null like data.
     */
    private Header header;

    public DataBean getData() {
        return data;
    }

    public Header getHeader() {
        return header;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    /**
     * Flat holder for one envelope's values, where each getter and setter stores or returns its
     * field unchanged. Unset ints and doubles read as 0 and booleans as false, so a real zero
     * cannot be told apart from a value that was never set.
     */
    public static class DataBean {

        private String userId;

        /**
         * Each int code here (type, state, payState, payMode, groupRedEnvelopeType) sits beside a
         * String with an Enum suffix, and nothing in this class keeps the two in step.
         */
        private String typeEnum;
        private int type;
        private int state;

        private String stateEnum;
        /**
         * Typed Object, so any value can be stored, and a reader must check its runtime type
         * before casting.
         */
        private Object redOverTime;
        private String questionAnswer;

        private String payStateEnum;
        private int payState;
        private int payMode;
        private String payModeEnum;
        private String orderId;

        /**
         * Plain int with no range check, so zero or a negative value is stored as given.
         */
        private int number;
        private String location;

        /**
         * Coordinates are raw doubles with no range or pairing check, so an unset position reads
         * as 0.0, 0.0.
         */
        private double lng;
        private double lat;
        private boolean isVisiableInLBS;
        private boolean isGroupUseGrab;

        private String groupRedEnvelopeTypeEnum;
        private int groupRedEnvelopeType;
        private String groupId;
        /**
         * grabUrl, createTime and codeUrl are typed Object, so this class does not fix their
         * content or format.
         */
        private Object grabUrl;
        private Object createTime;
        private Object codeUrl;
        private String city;

        /**
         * Money is held as double, so an amount such as 0.1 is not an exact binary value; amount
         * and actualAmount are set independently and nothing here derives one from the other.
         */
        private double amount;
        private double actualAmount;
        private String shortDescribe;
        private String id;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getTypeEnum() {
            return typeEnum;
        }

        public void setTypeEnum(String typeEnum) {
            this.typeEnum = typeEnum;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getStateEnum() {
            return stateEnum;
        }

        public void setStateEnum(String stateEnum) {
            this.stateEnum = stateEnum;
        }

        public Object getRedOverTime() {
            return redOverTime;
        }

        public void setRedOverTime(Object redOverTime) {
            this.redOverTime = redOverTime;
        }

        public String getQuestionAnswer() {
            return questionAnswer;
        }

        public void setQuestionAnswer(String questionAnswer) {
            this.questionAnswer = questionAnswer;
        }

        public String getPayStateEnum() {
            return payStateEnum;
        }

        public void setPayStateEnum(String payStateEnum) {
            this.payStateEnum = payStateEnum;
        }

        public int getPayState() {
            return payState;
        }

        public void setPayState(int payState) {
            this.payState = payState;
        }

        public int getPayMode() {
            return payMode;
        }

        public void setPayMode(int payMode) {
            this.payMode = payMode;
        }

        public String getPayModeEnum() {
            return payModeEnum;
        }

        public void setPayModeEnum(String payModeEnum) {
            this.payModeEnum = payModeEnum;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        /**
         * The getter adds an is prefix to a field that already starts with is, so JavaBeans
         * introspection names the property isVisiableInLBS, keeping the doubled prefix; renaming
         * either the getter or the setter changes that property name.
         */
        public boolean isIsVisiableInLBS() {
            return isVisiableInLBS;
        }

        public void setIsVisiableInLBS(boolean isVisiableInLBS) {
            this.isVisiableInLBS = isVisiableInLBS;
        }

        /**
         * Named the same way as isIsVisiableInLBS, so the bean property derived from this getter
         * is isGroupUseGrab.
         */
        public boolean isIsGroupUseGrab() {
            return isGroupUseGrab;
        }

        public void setIsGroupUseGrab(boolean isGroupUseGrab) {
            this.isGroupUseGrab = isGroupUseGrab;
        }

        public String getGroupRedEnvelopeTypeEnum() {
            return groupRedEnvelopeTypeEnum;
        }

        public void setGroupRedEnvelopeTypeEnum(String groupRedEnvelopeTypeEnum) {
            this.groupRedEnvelopeTypeEnum = groupRedEnvelopeTypeEnum;
        }

        public int getGroupRedEnvelopeType() {
            return groupRedEnvelopeType;
        }

        public void setGroupRedEnvelopeType(int groupRedEnvelopeType) {
            this.groupRedEnvelopeType = groupRedEnvelopeType;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public Object getGrabUrl() {
            return grabUrl;
        }

        public void setGrabUrl(Object grabUrl) {
            this.grabUrl = grabUrl;
        }

        public Object getCreateTime() {
            return createTime;
        }

        public void setCreateTime(Object createTime) {
            this.createTime = createTime;
        }

        public Object getCodeUrl() {
            return codeUrl;
        }

        public void setCodeUrl(Object codeUrl) {
            this.codeUrl = codeUrl;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public double getActualAmount() {
            return actualAmount;
        }

        public void setActualAmount(double actualAmount) {
            this.actualAmount = actualAmount;
        }

        public String getShortDescribe() {
            return shortDescribe;
        }

        public void setShortDescribe(String shortDescribe) {
            this.shortDescribe = shortDescribe;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Three-field holder in which status reads 0 and msg and sys read null until they are set.
     */
    public static class HeaderBean {
        private String msg;
        private int status;
        private String sys;

        public String getMsg() {
            return msg;
        }

        public int getStatus() {
            return status;
        }

        public String getSys() {
            return sys;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSys(String sys) {
            this.sys = sys;
        }
    }
}
