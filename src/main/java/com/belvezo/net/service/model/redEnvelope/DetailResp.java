/*
 * Holds the fields of a red-envelope detail response as a plain mutable bean. Each private field
 * has one getter and one setter that read or assign it directly, with no validation, defaults or
 * derived values, so a caller sees exactly what was last set.
 */
package com.belvezo.net.service.model.redEnvelope;

public class DetailResp {
    private String advDesc;
    private String advId;
    private String id;
    private String linkUrl;
    /**
     * This is a primitive int, so an instance never set through setLoadRedTime reads back 0 rather
     * than null, and callers cannot tell "unset" from an explicit zero.
     */
    private int loadRedTime;
    private String nickname;
    private String photoUrl;
    private String pic1;
    /**
     * Like loadRedTime, this defaults to 0 when never set, while every String field here starts as
     * null.
     */
    private int schemesType;
    private String shortDescribe;

    public String getAdvDesc() {
        return this.advDesc;
    }

    public String getAdvId() {
        return this.advId;
    }

    public String getId() {
        return this.id;
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    public int getLoadRedTime() {
        return this.loadRedTime;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getPhotoUrl() {
        return this.photoUrl;
    }

    public String getPic1() {
        return this.pic1;
    }

    public int getSchemesType() {
        return this.schemesType;
    }

    public String getShortDescribe() {
        return this.shortDescribe;
    }

    public void setAdvDesc(String advDesc) {
        this.advDesc = advDesc;
    }

    public void setAdvId(String advId) {
        this.advId = advId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setLoadRedTime(int loadRedTime) {
        this.loadRedTime = loadRedTime;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public void setSchemesType(int schemesType) {
        this.schemesType = schemesType;
    }

    public void setShortDescribe(String shortDescribe) {
        this.shortDescribe = shortDescribe;
    }
}
