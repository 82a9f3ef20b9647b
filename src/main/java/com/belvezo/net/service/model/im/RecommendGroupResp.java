/*
 * Recommended group entry with id, name, cover, intro, joined state, member count and red envelope
 * count, parcelable for passing between Android components. Its Parcel constructor and
 * writeToParcel share one field order that differs from the declaration order: intro travels after
 * isJoined.
 */
package com.belvezo.net.service.model.im;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>Desc  : RecommendGroupResp
 */

public class RecommendGroupResp implements Parcelable, Cloneable {
    /**
     * 网易云信群组id
     */
    private String groupId;
    /**
     * 群组名称
     */
    private String name;
    /**
     * 群组封面图片url
     */
    private String photoUrl;
    /**
     * 简介
     */
    private String intro;
    /**
     * 是否加入该群
     */
    private int isJoined;
    /**
     * 群成员人数
     */
    private int memberCnt;
    /**
     * 可抢红包数量
     */
    private int redCount;

    /**
     * Reads groupId, name, photoUrl, isJoined, intro, memberCnt and redCount in that order; keep
     * this list matched to writeToParcel when editing either one.
     */
    protected RecommendGroupResp(Parcel in) {
        groupId = in.readString();
        name = in.readString();
        photoUrl = in.readString();
        // isJoined is an int, not a boolean, and nothing here fixes which values mean joined.
        isJoined = in.readInt();
        intro = in.readString();
        memberCnt = in.readInt();
        redCount = in.readInt();
    }

    public static final Creator<RecommendGroupResp> CREATOR = new Creator<RecommendGroupResp>() {
        @Override
        public RecommendGroupResp createFromParcel(Parcel in) {
            return new RecommendGroupResp(in);
        }

        @Override
        public RecommendGroupResp[] newArray(int size) {
            return new RecommendGroupResp[size];
        }
    };

    public String getGroupId() {
        return groupId;
    }

    public String getIntro() {
        return intro;
    }

    public int getMemberCnt() {
        return memberCnt;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getRedCount() {
        return redCount;
    }

    /**
     * The getter named isJoined returns the raw int while its setter is setIsJoined, so the two do
     * not form a matching bean property pair.
     */
    public int isJoined() {
        return isJoined;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIsJoined(int isJoined) {
        this.isJoined = isJoined;
    }

    public void setMemberCnt(int memberCnt) {
        this.memberCnt = memberCnt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setRedCount(int redCount) {
        this.redCount = redCount;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored; unset ints default to 0 and are written as 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(name);
        dest.writeString(photoUrl);
        dest.writeInt(isJoined);
        dest.writeString(intro);
        dest.writeInt(memberCnt);
        dest.writeInt(redCount);
    }
}
