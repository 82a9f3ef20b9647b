/*
 * Carries the input for sending a location-based red envelope: amount, count, description,
 * picture, link, coordinates and group grab settings. Fields are read and written through direct
 * accessors with no validation. Pay mode is the only field exposed as an enum, converted through
 * PayModeEnum on each call.
 */
package com.belvezo.net.service.model.redEnvelope;

import com.belvezo.net.service.model.enums.PayModeEnum;

import java.math.BigDecimal;

public class SendLbsReq {
    private BigDecimal amount;
    private String city;
    private Integer grabIntervalDay;
    private String groupId;
    private Boolean isGroupUseGrab;
    /**
     * These are wrapper Doubles, so lat and lng can be null when coordinates are absent, unlike
     * the primitive doubles in SendShopReq.
     */
    private Double lat;
    private String linkUrl;
    private Double lng;
    private String location;
    private Integer number;
    /**
     * This field is public and has no plain accessor. getPayModeEnum and setPayModeEnum convert
     * through PayModeEnum, while direct writes to the field bypass that conversion.
     */
    public Integer payMode;
    private String pic1;
    private String shortDescribe;

    public BigDecimal getAmount() {
        return this.amount;
    }

    public String getCity() {
        return this.city;
    }

    public Integer getGrabIntervalDay() {
        return this.grabIntervalDay;
    }

    public String getGroupId() {
        return this.groupId;
    }

    /**
     * The pair is named without the "is" prefix, so JavaBeans-style introspection sees it as a
     * property called groupUseGrab rather than isGroupUseGrab.
     */
    public Boolean getGroupUseGrab() {
        return this.isGroupUseGrab;
    }

    public Double getLat() {
        return this.lat;
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    public Double getLng() {
        return this.lng;
    }

    public String getLocation() {
        return this.location;
    }

    public Integer getNumber() {
        return this.number;
    }

    /**
     * Converts the stored code on every call, and no enum value is cached.
     */
    public PayModeEnum getPayModeEnum() {
        return PayModeEnum.valueOf(this.payMode);
    }

    public String getPic1() {
        return this.pic1;
    }

    public String getShortDescribe() {
        return this.shortDescribe;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setGrabIntervalDay(Integer grabIntervalDay) {
        this.grabIntervalDay = grabIntervalDay;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupUseGrab(Boolean isGroupUseGrab) {
        this.isGroupUseGrab = isGroupUseGrab;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    /**
     * Stores pme.getValue(), so a null argument throws NullPointerException.
     */
    public void setPayModeEnum(PayModeEnum pme) {
        this.payMode = pme.getValue();
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public void setShortDescribe(String shortDescribe) {
        this.shortDescribe = shortDescribe;
    }
}
