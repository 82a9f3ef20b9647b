/*
 * Holds a two-part result for a single record. The data part has amounts, dates, location, shop
 * details, payment and state codes, plus a list of per-grab entries; the header has status, sys
 * and msg. Every class is a plain holder: each setter stores its argument as given and each getter
 * returns it, with no validation, parsing or copying. Several values appear twice, as an int code
 * and as a matching ...Enum String, and the two halves are stored independently. Unset fields keep
 * Java defaults: null for objects, 0 or 0.0 for numbers and false for booleans.
 */
package com.belvezo.bean;

import java.util.List;

/**
 * getData and getHeader return null until set, so chained reads such as getData().getRedRecord()
 * need a null check at each step.
 */
public class ShopData {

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
     * Fields are independent of one another. For example, changing amount does not update
     * actualAmount or returnAmount, and setting number does not resize redRecord.
     */
    public static class DataBean {
        /**
         * actualAmount, amount, returnAmount and the min and max grab amounts are doubles while
         * singleAmount is a String, so combining them needs singleAmount parsed first.
         */
        private double actualAmount;
        private double amount;
        /**
         * Every date and time value here (beginDate, endDate, createTime, expireTime, publishTime,
         * redOverTime, shopOpenTime, shopCloseTime) is a plain String. No format is enforced, and
         * comparing them as Strings orders them character by character, not by time.
         */
        private String beginDate;
        private String city;
        private String codeUrl;
        private String createTime;
        private String drawOption;
        private String endDate;
        private String expireTime;
        private int grabIntervalDay;
        /**
         * grabUrl, groupRedEnvelopeType, isVisiableInLBS, listCanGrabUserId and listExContent are
         * typed Object. Each returns whatever was set, and callers must check its runtime type
         * before casting.
         */
        private Object grabUrl;
        /**
         * grabUserType and grabUserTypeEnum form an int and String pair, as do
         * payMode/payModeEnum, payState/payStateEnum, state/stateEnum and type/typeEnum. Setting
         * one half leaves the other unchanged, so both must be set together to stay consistent.
         */
        private int grabUserType;
        private String grabUserTypeEnum;
        private String groupId;
        private Object groupRedEnvelopeType;
        /**
         * hasGot, isGroupUseGrab and isShowInLBS are primitive booleans that read false when
         * unset. Their getters are isHasGot, isIsGroupUseGrab and isIsShowInLBS.
         */
        private boolean hasGot;
        private String id;
        private boolean isGroupUseGrab;
        private boolean isShowInLBS;
        /**
         * Unlike isShowInLBS, isVisiableInLBS is an Object, so it can be null, and it is read with
         * getIsVisiableInLBS rather than an is-prefixed getter.
         */
        private Object isVisiableInLBS;
        /**
         * lat and lng default to 0.0, so an unset position reads as 0.0, 0.0 rather than as
         * absent.
         */
        private double lat;
        /**
         * codeUrl, linkUrl and pic1 are kept as plain Strings, and nothing checks that they are
         * well-formed.
         */
        private String linkUrl;
        private Object listCanGrabUserId;
        private Object listExContent;
        private double lng;
        private String location;
        /**
         * minGrabAmount and maxGrabAmount are stored separately, and nothing here keeps
         * minGrabAmount at or below maxGrabAmount.
         */
        private double maxGrabAmount;
        private double minGrabAmount;
        /**
         * number is an int kept apart from redRecord, and its value is not derived from the list's
         * size.
         */
        private int number;
        private String orderId;
        private int payMode;
        private String payModeEnum;
        private int payState;
        private String payStateEnum;
        private String pic1;
        private String publishTime;
        private String questionAnswer;
        /**
         * rate, shopStatus and visibleRange are raw ints with no range check, and an unset one
         * reads 0.
         */
        private int rate;
        private String redOverTime;
        /**
         * redRecord holds the caller's list object itself. It is null until set, and changes made
         * through the list returned by getRedRecord are seen by every holder of that reference.
         */
        private List<RedRecordBean> redRecord;
        private double returnAmount;
        private String shopAddress;
        private String shopCloseTime;
        private String shopDescription;
        private String shopName;
        private String shopOpenTime;
        private int shopStatus;
        private String shopTel;
        private String shortDescribe;
        private String singleAmount;
        private int state;
        private String stateEnum;
        private int type;
        private String typeEnum;
        private String userId;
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

        public String getCodeUrl() {
            return codeUrl;
        }

        public String getCreateTime() {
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

        public String getId() {
            return id;
        }

        public Object getIsVisiableInLBS() {
            return isVisiableInLBS;
        }

        public double getLat() {
            return lat;
        }

        public String getLinkUrl() {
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

        public double getMaxGrabAmount() {
            return maxGrabAmount;
        }

        public double getMinGrabAmount() {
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

        public String getPublishTime() {
            return publishTime;
        }

        public String getQuestionAnswer() {
            return questionAnswer;
        }

        public int getRate() {
            return rate;
        }

        public String getRedOverTime() {
            return redOverTime;
        }

        /**
         * Returns null rather than an empty list when redRecord was never set, so loop over it
         * only after a null check.
         */
        public List<RedRecordBean> getRedRecord() {
            return redRecord;
        }

        public double getReturnAmount() {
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

        public String getShopName() {
            return shopName;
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

        public String getSingleAmount() {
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
         * Reads false both when hasGot was set to false and when it was never set, so the two
         * cases cannot be told apart.
         */
        public boolean isHasGot() {
            return hasGot;
        }

        public boolean isIsGroupUseGrab() {
            return isGroupUseGrab;
        }

        public boolean isIsShowInLBS() {
            return isShowInLBS;
        }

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

        public void setCodeUrl(String codeUrl) {
            this.codeUrl = codeUrl;
        }

        public void setCreateTime(String createTime) {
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

        public void setIsGroupUseGrab(boolean isGroupUseGrab) {
            this.isGroupUseGrab = isGroupUseGrab;
        }

        public void setIsShowInLBS(boolean isShowInLBS) {
            this.isShowInLBS = isShowInLBS;
        }

        public void setIsVisiableInLBS(Object isVisiableInLBS) {
            this.isVisiableInLBS = isVisiableInLBS;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLinkUrl(String linkUrl) {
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

        public void setMaxGrabAmount(double maxGrabAmount) {
            this.maxGrabAmount = maxGrabAmount;
        }

        public void setMinGrabAmount(double minGrabAmount) {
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

        public void setPublishTime(String publishTime) {
            this.publishTime = publishTime;
        }

        public void setQuestionAnswer(String questionAnswer) {
            this.questionAnswer = questionAnswer;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public void setRedOverTime(String redOverTime) {
            this.redOverTime = redOverTime;
        }

        public void setRedRecord(List<RedRecordBean> redRecord) {
            this.redRecord = redRecord;
        }

        public void setReturnAmount(double returnAmount) {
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

        public void setShopName(String shopName) {
            this.shopName = shopName;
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

        public void setSingleAmount(String singleAmount) {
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

        /**
         * One entry of redRecord. status is an int defaulting to 0 and grabAmount a double
         * defaulting to 0.0, while grabTime, id, nickname and photoUrl are Strings that stay null
         * until set.
         */
        public static class RedRecordBean {
            private double grabAmount;
            private String grabTime;
            private String id;
            private String nickname;
            private String photoUrl;
            private int status;

            public double getGrabAmount() {
                return grabAmount;
            }

            public String getGrabTime() {
                return grabTime;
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

            public int getStatus() {
                return status;
            }

            public void setGrabAmount(double grabAmount) {
                this.grabAmount = grabAmount;
            }

            public void setGrabTime(String grabTime) {
                this.grabTime = grabTime;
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

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }

    /**
     * Header for this class only, a separate type from the HeaderBean classes in Red_ShopData and
     * ShopGrabData. Besides status and sys it carries msg, which is read through getMsg.
     */
    public static class HeaderBean {
        private int status;
        private String sys;
        private String msg;

        public int getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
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
