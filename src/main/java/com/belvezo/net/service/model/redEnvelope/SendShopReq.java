/*
 * Carries the input for sending a shop red envelope: amounts, count, rate, dates, shop details,
 * coordinates and visibility. It is a plain bean whose accessors assign and return fields
 * directly. Any relation between amount, actualAmount, singleAmount, number and rate must be kept
 * by whoever fills or reads it.
 */
package com.belvezo.net.service.model.redEnvelope;

import java.math.BigDecimal;

public class SendShopReq {
   /**
    * None of the three BigDecimal amounts is derived from another here. Each holds exactly what
    * its setter received and is null until then.
    */
   private BigDecimal actualAmount;
   private BigDecimal amount;
   /**
    * Dates and shop times are kept as raw Strings with no parsing or format check, so an invalid
    * value surfaces only where a caller parses it.
    */
   private String beginDate;
   private String city;
   private String drawOption;
   private String endDate;
   /**
    * Primitive doubles default to 0.0 when unset, so a missing coordinate cannot be told apart
    * from a real zero. SendLbsReq uses nullable Double instead.
    */
   private double lat;
   private double lng;
   private String location;
   private Integer number;
   private String pic1;
   private Integer rate;
   private String shopAddress;
   private String shopCloseTime;
   private String shopDescription;
   private String shopName;
   private String shopOpenTime;
   private String shopTel;
   private String shortDescribe;
   private BigDecimal singleAmount;
   /**
    * This is a String, while RedEnvelope keeps its type as an Integer code behind
    * RedEnvelopeTypeEnum, so one is not assignable to the other without conversion.
    */
   private String type;
   /**
    * Because this is an Integer, it may be null when never set, and no range is checked.
    */
   private Integer visibleRange;

   public BigDecimal getActualAmount() {
      return this.actualAmount;
   }

   public BigDecimal getAmount() {
      return this.amount;
   }

   public String getBeginDate() {
      return this.beginDate;
   }

   public String getCity() {
      return this.city;
   }

   public String getDrawOption() {
      return this.drawOption;
   }

   public String getEndDate() {
      return this.endDate;
   }

   public double getLat() {
      return this.lat;
   }

   public double getLng() {
      return this.lng;
   }

   public String getLocation() {
      return this.location;
   }

   public Integer getNumber() {
      return this.number;
   }

   public String getPic1() {
      return this.pic1;
   }

   public Integer getRate() {
      return this.rate;
   }

   public String getShopAddress() {
      return this.shopAddress;
   }

   public String getShopCloseTime() {
      return this.shopCloseTime;
   }

   public String getShopDescription() {
      return this.shopDescription;
   }

   public String getShopName() {
      return this.shopName;
   }

   public String getShopOpenTime() {
      return this.shopOpenTime;
   }

   public String getShopTel() {
      return this.shopTel;
   }

   public String getShortDescribe() {
      return this.shortDescribe;
   }

   public BigDecimal getSingleAmount() {
      return this.singleAmount;
   }

   public String getType() {
      return this.type;
   }

   public Integer getVisibleRange() {
      return this.visibleRange;
   }

   public void setActualAmount(BigDecimal actualAmount) {
      this.actualAmount = actualAmount;
   }

   public void setAmount(BigDecimal amount) {
      this.amount = amount;
   }

   public void setBeginDate(String beginDate) {
      this.beginDate = beginDate;
   }

   public void setCity(String city) {
      this.city = city;
   }

   public void setDrawOption(String drawOption) {
      this.drawOption = drawOption;
   }

   public void setEndDate(String endDate) {
      this.endDate = endDate;
   }

   /**
    * Accepts any double, including NaN or values outside the latitude range, and the same holds
    * for setLng.
    */
   public void setLat(double lat) {
      this.lat = lat;
   }

   public void setLng(double lng) {
      this.lng = lng;
   }

   public void setLocation(String location) {
      this.location = location;
   }

   public void setNumber(Integer number) {
      this.number = number;
   }

   public void setPic1(String pic1) {
      this.pic1 = pic1;
   }

   public void setRate(Integer rate) {
      this.rate = rate;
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

   public void setShopTel(String shopTel) {
      this.shopTel = shopTel;
   }

   public void setShortDescribe(String shortDescribe) {
      this.shortDescribe = shortDescribe;
   }

   public void setSingleAmount(BigDecimal singleAmount) {
      this.singleAmount = singleAmount;
   }

   public void setType(String type) {
      this.type = type;
   }

   /**
    * Like the other setters, this stores the value as given, including null.
    */
   public void setVisibleRange(Integer visibleRange) {
      this.visibleRange = visibleRange;
   }
}
