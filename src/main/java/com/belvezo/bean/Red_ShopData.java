/*
 * Holds a two-part result: a data part with an int counter and two lists of per-envelope records,
 * and a header part with an int status and a String sys. Every member is a plain field behind a
 * getter and setter with no checks, conversion or copying, so values come back exactly as they
 * were set. Fields never set keep Java defaults: null for objects, 0 for ints and 0.0 for doubles.
 * The two record classes carry the same eighteen fields and differ only in the declared type of
 * grabTime.
 */
package com.belvezo.bean;

import java.util.List;

/**
 * Top-level holder. getData and getHeader return null until the matching setter runs, so a caller
 * reading getData().getRemainTimes() must check both levels first.
 */
public class Red_ShopData {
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
     * Payload section. remainTimes is an int, so a missing value reads as 0 and cannot be told
     * apart from a real 0, while both lists stay null, not empty, until set.
     */
    public static class DataBean {
        private int remainTimes;
        /**
         * Each list is stored by reference: the setter keeps the caller's list object and the
         * getter hands back that same object, so adding or removing items through either one
         * changes what the other sees.
         */
        private List<MyGrabedListBean> myGrabedList;
        private List<MySentListBean> mySentList;

        /**
         * Returns null rather than an empty list when setMyGrabedList was never called, so iterate
         * only after a null check.
         */
        public List<MyGrabedListBean> getMyGrabedList() {
            return myGrabedList;
        }

        public List<MySentListBean> getMySentList() {
            return mySentList;
        }

        public int getRemainTimes() {
            return remainTimes;
        }

        public void setMyGrabedList(List<MyGrabedListBean> myGrabedList) {
            this.myGrabedList = myGrabedList;
        }

        /**
         * Passing null clears the list. No defensive copy is made, so later changes to the
         * argument list show up here.
         */
        public void setMySentList(List<MySentListBean> mySentList) {
            this.mySentList = mySentList;
        }

        public void setRemainTimes(int remainTimes) {
            this.remainTimes = remainTimes;
        }

        /**
         * One record per entry of myGrabedList. Amounts come in two shapes: grabAmount is a double
         * while singleAmount is kept as text, so any arithmetic between them needs the String
         * parsed first.
         */
        public static class MyGrabedListBean {
            /**
             * beginDate, endDate, receiveDateRange and grabTime are plain text. Nothing here
             * parses or orders them, so a beginDate later than endDate is stored as given.
             */
            private String beginDate;
            private String city;
            /**
             * consumeTime and distance are typed Object, so whatever value was set is returned
             * unchanged, and callers must test its runtime type with instanceof before casting.
             */
            private Object consumeTime;
            private Object distance;
            private String drawOption;
            private String endDate;
            private double grabAmount;
            /**
             * grabTime here is a String, unlike the Object-typed grabTime in MySentListBean, so
             * code that handles both record kinds cannot share one String-typed read of this
             * field.
             */
            private String grabTime;
            /**
             * lat and lng default to 0.0, so an unset position reads as the point 0.0, 0.0 rather
             * than as absent.
             */
            private double lat;
            private double lng;
            /**
             * myStatus and visibleRange are raw ints with no range check. Any int that is set is
             * kept, and an unset one reads 0.
             */
            private int myStatus;
            private String photoUrl;
            private String receiveDateRange;
            private String redEnvelopeId;
            private String shortDescribe;
            private String singleAmount;
            private String userId;
            private int visibleRange;

            public String getBeginDate() {
                return beginDate;
            }

            public String getCity() {
                return city;
            }

            public Object getConsumeTime() {
                return consumeTime;
            }

            public Object getDistance() {
                return distance;
            }

            public String getDrawOption() {
                return drawOption;
            }

            public String getEndDate() {
                return endDate;
            }

            public double getGrabAmount() {
                return grabAmount;
            }

            public String getGrabTime() {
                return grabTime;
            }

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }

            public int getMyStatus() {
                return myStatus;
            }

            public String getPhotoUrl() {
                return photoUrl;
            }

            public String getReceiveDateRange() {
                return receiveDateRange;
            }

            public String getRedEnvelopeId() {
                return redEnvelopeId;
            }

            public String getShortDescribe() {
                return shortDescribe;
            }

            public String getSingleAmount() {
                return singleAmount;
            }

            public String getUserId() {
                return userId;
            }

            public int getVisibleRange() {
                return visibleRange;
            }

            public void setBeginDate(String beginDate) {
                this.beginDate = beginDate;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public void setConsumeTime(Object consumeTime) {
                this.consumeTime = consumeTime;
            }

            public void setDistance(Object distance) {
                this.distance = distance;
            }

            public void setDrawOption(String drawOption) {
                this.drawOption = drawOption;
            }

            public void setEndDate(String endDate) {
                this.endDate = endDate;
            }

            public void setGrabAmount(double grabAmount) {
                this.grabAmount = grabAmount;
            }

            public void setGrabTime(String grabTime) {
                this.grabTime = grabTime;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public void setLng(double lng) {
                this.lng = lng;
            }

            public void setMyStatus(int myStatus) {
                this.myStatus = myStatus;
            }

            public void setPhotoUrl(String photoUrl) {
                this.photoUrl = photoUrl;
            }

            public void setReceiveDateRange(String receiveDateRange) {
                this.receiveDateRange = receiveDateRange;
            }

            public void setRedEnvelopeId(String redEnvelopeId) {
                this.redEnvelopeId = redEnvelopeId;
            }

            public void setShortDescribe(String shortDescribe) {
                this.shortDescribe = shortDescribe;
            }

            public void setSingleAmount(String singleAmount) {
                this.singleAmount = singleAmount;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public void setVisibleRange(int visibleRange) {
                this.visibleRange = visibleRange;
            }
        }

        /**
         * Record type for mySentList. It mirrors MyGrabedListBean field for field, yet the two are
         * separate classes whose only shared parent is Object, so one cannot be passed where the
         * other is expected.
         */
        public static class MySentListBean {
            private String beginDate;
            private String city;
            private Object consumeTime;
            private Object distance;
            private String drawOption;
            private String endDate;
            private double grabAmount;
            /**
             * grabTime is declared Object here, so it may hold a String, a number or null
             * depending on what was set. Check its type after getGrabTime before using it.
             */
            private Object grabTime;
            private double lat;
            private double lng;
            private int myStatus;
            private String photoUrl;
            private String receiveDateRange;
            private String redEnvelopeId;
            private String shortDescribe;
            private String singleAmount;
            private String userId;
            private int visibleRange;

            public String getBeginDate() {
                return beginDate;
            }

            public String getCity() {
                return city;
            }

            public Object getConsumeTime() {
                return consumeTime;
            }

            public Object getDistance() {
                return distance;
            }

            public String getDrawOption() {
                return drawOption;
            }

            public String getEndDate() {
                return endDate;
            }

            public double getGrabAmount() {
                return grabAmount;
            }

            public Object getGrabTime() {
                return grabTime;
            }

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }

            public int getMyStatus() {
                return myStatus;
            }

            public String getPhotoUrl() {
                return photoUrl;
            }

            public String getReceiveDateRange() {
                return receiveDateRange;
            }

            public String getRedEnvelopeId() {
                return redEnvelopeId;
            }

            public String getShortDescribe() {
                return shortDescribe;
            }

            public String getSingleAmount() {
                return singleAmount;
            }

            public String getUserId() {
                return userId;
            }

            public int getVisibleRange() {
                return visibleRange;
            }

            public void setBeginDate(String beginDate) {
                this.beginDate = beginDate;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public void setConsumeTime(Object consumeTime) {
                this.consumeTime = consumeTime;
            }

            public void setDistance(Object distance) {
                this.distance = distance;
            }

            public void setDrawOption(String drawOption) {
                this.drawOption = drawOption;
            }

            public void setEndDate(String endDate) {
                this.endDate = endDate;
            }

            public void setGrabAmount(double grabAmount) {
                this.grabAmount = grabAmount;
            }

            public void setGrabTime(Object grabTime) {
                this.grabTime = grabTime;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public void setLng(double lng) {
                this.lng = lng;
            }

            public void setMyStatus(int myStatus) {
                this.myStatus = myStatus;
            }

            public void setPhotoUrl(String photoUrl) {
                this.photoUrl = photoUrl;
            }

            public void setReceiveDateRange(String receiveDateRange) {
                this.receiveDateRange = receiveDateRange;
            }

            public void setRedEnvelopeId(String redEnvelopeId) {
                this.redEnvelopeId = redEnvelopeId;
            }

            public void setShortDescribe(String shortDescribe) {
                this.shortDescribe = shortDescribe;
            }

            public void setSingleAmount(String singleAmount) {
                this.singleAmount = singleAmount;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public void setVisibleRange(int visibleRange) {
                this.visibleRange = visibleRange;
            }
        }
    }

    /**
     * Header section for this class only. ShopData and ShopGrabData declare their own HeaderBean
     * classes, which are distinct types even though their fields overlap.
     */
    public static class HeaderBean {
        /**
         * status reads 0 and sys reads null when never set.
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
