/*
 * Describes a chat group for display: member and red envelope counts, id, cover, name, intro,
 * owner, location, and flags for joined, default and having red envelopes. Unlike the other group
 * types in this package it is not Parcelable, and it mixes boxed and primitive fields.
 */
package com.belvezo.net.service.model.im;

/**
 * <p>Desc  : GroupInfo
 */

public class GroupInfo {
    /**
     * memberCnt 成员数量
     */
    private Integer memberCnt;
    /**
     * 网易生成groupId
     */
    private String groupId;
    /**
     * 群组封面图片url
     */
    private String photoUrl;
    /**
     * 群组名称
     */
    private String name;
    /**
     * 群组简介
     */
    private String intro;
    /**
     * 当前用户是否已加入群（布尔值）
     */
    private Boolean isJoined;
    /**
     * 是否为默认群(布尔值)
     */
    private Boolean isDefault;
    /**
     * 群主ID
     */
    private String ownerId;
    /**
     * 群主姓名
     */
    private String ownerName;
    /**
     * 群内可领取红包数量
     */
    private Integer redCnt;
    /**
     * 纬度
     */
    private Double lat;
    /**
     * 经度
     */
    private Double lng;

    /**
     * 是否有红包
     */
    private boolean hasRed;

    /**
     * isDefault is a boxed Boolean, so this returns null when the flag was never set; unboxing
     * that value directly in a condition throws NullPointerException.
     */
    public Boolean getDefault() {
        return isDefault;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getIntro() {
        return intro;
    }

    /**
     * The joined flag is likewise a nullable Boolean, unlike the primitive hasRed.
     */
    public Boolean getJoined() {
        return isJoined;
    }

    /**
     * lat and lng are nullable Doubles that are set independently, so one may be present without
     * the other.
     */
    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    /**
     * memberCnt and redCnt are boxed Integers and may be null when absent.
     */
    public Integer getMemberCnt() {
        return memberCnt;
    }

    public String getName() {
        return name;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public Integer getRedCnt() {
        return redCnt;
    }

    /**
     * hasRed is a primitive boolean that defaults to false and is stored apart from redCnt;
     * nothing here derives one from the other.
     */
    public boolean isHasRed() {
        return hasRed;
    }

    public void setDefault(Boolean aDefault) {
        isDefault = aDefault;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setHasRed(boolean hasRed) {
        this.hasRed = hasRed;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setJoined(Boolean joined) {
        isJoined = joined;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setMemberCnt(Integer memberCnt) {
        this.memberCnt = memberCnt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setRedCnt(Integer redCnt) {
        this.redCnt = redCnt;
    }
}
