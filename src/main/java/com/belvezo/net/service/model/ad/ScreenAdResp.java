/*
 * Describes a launch-screen ad: an id, a picture URL and link URL, a jump type string, a load time
 * and a flag for skipping the ad, all kept as settable fields.
 */
package com.belvezo.net.service.model.ad;

/**
 * <p>Desc  : ScreenAdResp
 */

public class ScreenAdResp {
    private String id;

    /**
     * 是否跳过开屏广告
     */
    private boolean jumpScreenAdv;

    /**
     * 跳转类型:Inner 内部H5/Out 外部URL
     */
    private String jumpType;

    /**
     * 链接URL
     */
    private String linkUrl;

    /**
     * 启动页面时间
     */
    private int loadTime;

    /**
     * 图片URL
     */
    private String picUrl;

    public String getId() {
        return id;
    }

    public String getJumpType() {
        return jumpType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * loadTime is an int whose unit is not fixed by this code, and it reads 0 when unset.
     */
    public int getLoadTime() {
        return loadTime;
    }

    public String getPicUrl() {
        return picUrl;
    }

    /**
     * The boolean getter uses the is-prefix form, and jumpScreenAdv defaults to false when never
     * set.
     */
    public boolean isJumpScreenAdv() {
        return jumpScreenAdv;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJumpScreenAdv(boolean jumpScreenAdv) {
        this.jumpScreenAdv = jumpScreenAdv;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setLoadTime(int loadTime) {
        this.loadTime = loadTime;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
