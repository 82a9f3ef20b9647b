/*
 * Plain holder for the three string ids of a join-group application notice, set and read through
 * its getters and setters with no checks.
 */
package com.belvezo.bean.notice;

/**
 * The params of a join-group application notice (message type 30).
 */
public class JoinGroupMsg {

    private String groupId;
    private String applyId;
    private String userId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
