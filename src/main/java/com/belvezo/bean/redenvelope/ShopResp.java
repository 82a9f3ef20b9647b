/*
 * Holds a shop red-envelope response as a DataBean of envelope and shop fields plus the nested
 * HeaderBean with msg, status and sys. Every accessor stores or returns its field unchanged, with
 * no validation, conversion or link between fields. Many fields are typed Object, so this class
 * does not fix their content and readers must check the runtime type. Several of them, such as
 * isGroupUseGrab, are booleans in RedInfo.DataBean but Object here. Unset primitives read as 0,
 * 0.0 or false.
 */
package com.belvezo.bean.redenvelope;

public class ShopResp {

    /**
     * Both fields start null, and getData and getHeader return null until set, so readers must
     * guard before chaining calls.
     */
    private DataBean data;
    /**
     * Typed with the nested HeaderBean, whereas RedInfo and Setting use the shared Header class.
     */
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
     * Wide flat holder whose fields are declared in alphabetical order, with all getters first and
     * then all setters in the same order. A new field fits this layout when it goes into all three
     * lists at its alphabetical place.
     */
    public static class DataBean {

        /**
         * Money is double here, so actualAmount and amount are not exact for values such as 0.1.
         * The singleAmount field further down is an int and cannot hold a fraction, and nothing
         * here converts between these fields.
         */
        private double actualAmount;
        private double amount;
        /**
         * beginDate, endDate and expireTime are plain Strings that are neither checked nor parsed
         * here, so comparing them as dates is left to the caller.
         */
        private String beginDate;
        private String city;
        private Object createTime;
        private String drawOption;
        private String endDate;
        private String expireTime;
        /**
         * Stored as given, so zero and negative day counts are not rejected.
         */
        private int grabIntervalDay;
        private Object grabUrl;
        /**
         * grabUserType and grabUserTypeEnum are set separately, so the int code and its text can
         * disagree.
         */
        private int grabUserType;
        private String grabUserTypeEnum;
        private String groupId;
        /**
         * Typed Object here, so it can hold a number, text or null, unlike the int field of the
         * same name in RedInfo.DataBean.
         */
        private Object groupRedEnvelopeType;
        /**
         * The only boolean field in this DataBean; its getter isHasGot gives the bean property
         * hasGot.
         */
        private boolean hasGot;
        private String id;
        /**
         * isGroupUseGrab, isShowInLBS and isVisiableInLBS are Object, so they can hold null, which
         * a boolean could not, and a reader must not assume a Boolean.
         */
        private Object isGroupUseGrab;
        private Object isShowInLBS;
        private Object isVisiableInLBS;
        /**
         * lat and lng are raw doubles with no range check, so an unset position reads as 0.0, 0.0.
         */
        private double lat;
        private Object linkUrl;
        /**
         * listCanGrabUserId and listExContent are typed Object, so this class does not fix whether
         * they hold a collection or what its elements are.
         */
        private Object listCanGrabUserId;
        private Object listExContent;
        private double lng;
        private String location;
        /**
         * maxGrabAmount and minGrabAmount are Object, and no order between them is checked.
         */
        private Object maxGrabAmount;
        private Object minGrabAmount;
        private int number;
        private String orderId;
        private int payMode;
        private String payModeEnum;
        private int payState;
        private String payStateEnum;
        private String pic1;
        private Object publishTime;
        private Object questionAnswer;
        /**
         * Plain int with no range check.
         */
        private int rate;
        private Object redOverTime;
        private Object returnAmount;
        /**
         * shopOpenTime and shopCloseTime are Strings that are neither parsed nor compared, and the
         * address, description and phone are stored unchanged.
         */
        private String shopAddress;
        private String shopCloseTime;
        private String shopDescription;
        private String shopOpenTime;
        /**
         * shopStatus, state, payState, payMode and type are int codes, and those that have a
         * String partner with an Enum suffix are set independently of it.
         */
        private int shopStatus;
        private String shopTel;
        private String shortDescribe;
        private int singleAmount;
        private int state;
        private String stateEnum;
        private int type;
        private String typeEnum;
        private String userId;
        /**
         * Plain int stored as given, with no unit or range enforced.
         */
        private int visibleRange;

        public double getActualAmount() {
            return actualAmount;
        }

        public double getAmount() {
            return amount;
        }

        public String getBeginDate() {
            return beginDate;
        }

        public String getCity() {
            return city;
        }

        public Object getCreateTime() {
            return createTime;
        }

        public String getDrawOption() {
            return drawOption;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public int getGrabIntervalDay() {
            return grabIntervalDay;
        }

        public Object getGrabUrl() {
            return grabUrl;
        }

        public int getGrabUserType() {
            return grabUserType;
        }

        public String getGrabUserTypeEnum() {
            return grabUserTypeEnum;
        }

        public String getGroupId() {
            return groupId;
        }

        public Object getGroupRedEnvelopeType() {
            return groupRedEnvelopeType;
        }

        /**
         * Returns false until setHasGot(true) is called.
         */
        public boolean isHasGot() {
            return hasGot;
        }

        public String getId() {
            return id;
        }

        public Object getIsGroupUseGrab() {
            return isGroupUseGrab;
        }

        public Object getIsShowInLBS() {
            return isShowInLBS;
        }

        /**
         * Returns Object, so a reader that expects a Boolean must check with instanceof before
         * casting, because null or another type may be stored.
         */
        public Object getIsVisiableInLBS() {
            return isVisiableInLBS;
        }

        public double getLat() {
            return lat;
        }

        public Object getLinkUrl() {
            return linkUrl;
        }

        public Object getListCanGrabUserId() {
            return listCanGrabUserId;
        }

        public Object getListExContent() {
            return listExContent;
        }

        public double getLng() {
            return lng;
        }

        public String getLocation() {
            return location;
        }

        public Object getMaxGrabAmount() {
            return maxGrabAmount;
        }

        public Object getMinGrabAmount() {
            return minGrabAmount;
        }

        public int getNumber() {
            return number;
        }

        public String getOrderId() {
            return orderId;
        }

        public int getPayMode() {
            return payMode;
        }

        public String getPayModeEnum() {
            return payModeEnum;
        }

        public int getPayState() {
            return payState;
        }

        public String getPayStateEnum() {
            return payStateEnum;
        }

        public String getPic1() {
            return pic1;
        }

        public Object getPublishTime() {
            return publishTime;
        }

        public Object getQuestionAnswer() {
            return questionAnswer;
        }

        public int getRate() {
            return rate;
        }

        public Object getRedOverTime() {
            return redOverTime;
        }

        public Object getReturnAmount() {
            return returnAmount;
        }

        public String getShopAddress() {
            return shopAddress;
        }

        public String getShopCloseTime() {
            return shopCloseTime;
        }

        public String getShopDescription() {
            return shopDescription;
        }

        public String getShopOpenTime() {
            return shopOpenTime;
        }

        public int getShopStatus() {
            return shopStatus;
        }

        public String getShopTel() {
            return shopTel;
        }

        public String getShortDescribe() {
            return shortDescribe;
        }

        public int getSingleAmount() {
            return singleAmount;
        }

        public int getState() {
            return state;
        }

        public String getStateEnum() {
            return stateEnum;
        }

        public int getType() {
            return type;
        }

        public String getTypeEnum() {
            return typeEnum;
        }

        public String getUserId() {
            return userId;
        }

        public int getVisibleRange() {
            return visibleRange;
        }

        /**
         * Setters start here in the same alphabetical order as the getters, and each overwrites
         * its field without checks.
         */
        public void setActualAmount(double actualAmount) {
            this.actualAmount = actualAmount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setBeginDate(String beginDate) {
            this.beginDate = beginDate;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCreateTime(Object createTime) {
            this.createTime = createTime;
        }

        public void setDrawOption(String drawOption) {
            this.drawOption = drawOption;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public void setExpireTime(String expireTime) {
            this.expireTime = expireTime;
        }

        public void setGrabIntervalDay(int grabIntervalDay) {
            this.grabIntervalDay = grabIntervalDay;
        }

        public void setGrabUrl(Object grabUrl) {
            this.grabUrl = grabUrl;
        }

        public void setGrabUserType(int grabUserType) {
            this.grabUserType = grabUserType;
        }

        public void setGrabUserTypeEnum(String grabUserTypeEnum) {
            this.grabUserTypeEnum = grabUserTypeEnum;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setGroupRedEnvelopeType(Object groupRedEnvelopeType) {
            this.groupRedEnvelopeType = groupRedEnvelopeType;
        }

        public void setHasGot(boolean hasGot) {
            this.hasGot = hasGot;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsGroupUseGrab(Object isGroupUseGrab) {
            this.isGroupUseGrab = isGroupUseGrab;
        }

        public void setIsShowInLBS(Object isShowInLBS) {
            this.isShowInLBS = isShowInLBS;
        }

        /**
         * Accepts any Object, including null.
         */
        public void setIsVisiableInLBS(Object isVisiableInLBS) {
            this.isVisiableInLBS = isVisiableInLBS;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLinkUrl(Object linkUrl) {
            this.linkUrl = linkUrl;
        }

        public void setListCanGrabUserId(Object listCanGrabUserId) {
            this.listCanGrabUserId = listCanGrabUserId;
        }

        public void setListExContent(Object listExContent) {
            this.listExContent = listExContent;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setMaxGrabAmount(Object maxGrabAmount) {
            this.maxGrabAmount = maxGrabAmount;
        }

        public void setMinGrabAmount(Object minGrabAmount) {
            this.minGrabAmount = minGrabAmount;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setPayMode(int payMode) {
            this.payMode = payMode;
        }

        public void setPayModeEnum(String payModeEnum) {
            this.payModeEnum = payModeEnum;
        }

        public void setPayState(int payState) {
            this.payState = payState;
        }

        public void setPayStateEnum(String payStateEnum) {
            this.payStateEnum = payStateEnum;
        }

        public void setPic1(String pic1) {
            this.pic1 = pic1;
        }

        public void setPublishTime(Object publishTime) {
            this.publishTime = publishTime;
        }

        public void setQuestionAnswer(Object questionAnswer) {
            this.questionAnswer = questionAnswer;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public void setRedOverTime(Object redOverTime) {
            this.redOverTime = redOverTime;
        }

        public void setReturnAmount(Object returnAmount) {
            this.returnAmount = returnAmount;
        }

        public void setShopAddress(String shopAddress) {
            this.shopAddress = shopAddress;
        }

        public void setShopCloseTime(String shopCloseTime) {
            this.shopCloseTime = shopCloseTime;
        }

        public void setShopDescription(String shopDescription) {
            this.shopDescription = shopDescription;
        }

        public void setShopOpenTime(String shopOpenTime) {
            this.shopOpenTime = shopOpenTime;
        }

        public void setShopStatus(int shopStatus) {
            this.shopStatus = shopStatus;
        }

        public void setShopTel(String shopTel) {
            this.shopTel = shopTel;
        }

        public void setShortDescribe(String shortDescribe) {
            this.shortDescribe = shortDescribe;
        }

        /**
         * Takes an int, so the caller must convert a fractional amount before setting it.
         */
        public void setSingleAmount(int singleAmount) {
            this.singleAmount = singleAmount;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setStateEnum(String stateEnum) {
            this.stateEnum = stateEnum;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setTypeEnum(String typeEnum) {
            this.typeEnum = typeEnum;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setVisibleRange(int visibleRange) {
            this.visibleRange = visibleRange;
        }
    }

    /**
     * Header for this response, where status reads 0 and msg and sys read null until they are set.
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
