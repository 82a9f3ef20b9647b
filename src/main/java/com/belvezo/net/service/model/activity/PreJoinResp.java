/*
 * Result of submitting an activity: plain fields for activity type, join type, ids, creation time,
 * image address and tip text, each exposed by a getter and setter with no checks.
 */
package com.belvezo.net.service.model.activity;

/**
 * <p>Desc  : 创客活动提交结果PreJoinResp
 */
public class PreJoinResp {
    /**
     * activityType活动类型
     * 1：一元正价 2：红包团 3：免费送
     */
    private int activityType;
    /**
     * 活动类型描述，OneVshopu:一元正价，Group:红包团，Free:免费送
     */
    private String activityTypeEnum;
    /**
     * 创建时间
     */
    private String createTime;
    /**
     * 助力用户unionId
     */
    private String helperWxUnionId;
    /**
     * 活动id
     */
    private String id;
    /**
     * joinType类型 1：新用户 2：老用户
     */
    private int joinType;
    /**
     * 创客用户id
     */
    private String shareUserId;
    /**
     * 背景图地址
     */
    private String targetUrl;
    /**
     * 描述
     */
    private String typeTip;

    /**
     * activityType is a primitive int, so it reads 0 when never set, which matches none of the
     * documented codes 1 to 3.
     */
    public int getActivityType() {
        return activityType;
    }

    /**
     * activityTypeEnum is a plain String naming the type, kept apart from the numeric
     * activityType; nothing here keeps the two in step.
     */
    public String getActivityTypeEnum() {
        return activityTypeEnum;
    }

    /**
     * createTime is held as text exactly as set; no date parsing or format check happens here.
     */
    public String getCreateTime() {
        return createTime;
    }

    public String getHelperWxUnionId() {
        return helperWxUnionId;
    }

    public String getId() {
        return id;
    }

    /**
     * joinType is also a primitive int and reads 0 when unset, outside the documented values 1 and
     * 2.
     */
    public int getJoinType() {
        return joinType;
    }

    public String getShareUserId() {
        return shareUserId;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTypeTip() {
        return typeTip;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public void setActivityTypeEnum(String activityTypeEnum) {
        this.activityTypeEnum = activityTypeEnum;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setHelperWxUnionId(String helperWxUnionId) {
        this.helperWxUnionId = helperWxUnionId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public void setShareUserId(String shareUserId) {
        this.shareUserId = shareUserId;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setTypeTip(String typeTip) {
        this.typeTip = typeTip;
    }
}
