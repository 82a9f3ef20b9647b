/*
 * Chat user record that Android can pass between components through a Parcel and that can be
 * copied with clone. The Parcel constructor reads fields in the exact order writeToParcel writes
 * them, and CREATOR hands that constructor to the framework.
 */
package com.belvezo.net.service.model.im;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>Desc  : IM用户信息对象model
 */

public class IMUser implements Parcelable, Cloneable {
    /**
     * 用户id
     */
    private String userId;

    /**
     * 网易id
     */
    private String accid;

    /**
     * 用户被禁，0不禁，大于0的值代表禁言时长（s）
     */
    private int banned;

    /**
     * 用户昵称
     */
    private String name;

    /**
     * 1配置
     */
    private int disturb;

    /**
     * 用户头像地址
     */
    private String photoUrl;

    /**
     * 1配置
     */
    private int inBlacklist;

    /**
     * 网易云信token
     */
    private String token;

    /**
     * 用户性别 0不限
     */
    private int sex;

    /**
     * 用户个性签名
     */
    private String sign;

    /**
     * 是否被删除（群聊用）
     */
    private boolean isDelete;

    /**
     * 是否被选中（群聊用）
     */
    private boolean selected;

    /**
     * The no-arg constructor leaves all strings null and all ints and flags at zero or false.
     */
    public IMUser() {
    }

    /**
     * Reads must follow writeToParcel's order field for field, starting with selected as a byte;
     * moving or adding a field on one side only shifts every later read.
     */
    protected IMUser(Parcel in) {
        // Booleans travel as a single byte, and any nonzero value reads back as true.
        selected = in.readByte() != 0;
        userId = in.readString();
        accid = in.readString();
        name = in.readString();
        photoUrl = in.readString();
        sex = in.readInt();
        sign = in.readString();
        token = in.readString();
        isDelete = in.readByte() != 0;
        disturb = in.readInt();
        inBlacklist = in.readInt();
        banned = in.readInt();
    }

    /**
     * Framework entry point for rebuilding IMUser objects and typed arrays; createTypedArrayList
     * in JoinGroupResp uses it, for example.
     */
    public static final Creator<IMUser> CREATOR = new Creator<IMUser>() {
        @Override
        public IMUser createFromParcel(Parcel in) {
            return new IMUser(in);
        }

        @Override
        public IMUser[] newArray(int size) {
            return new IMUser[size];
        }
    };

    /**
     * Object.clone makes a shallow field copy; the String fields are shared but immutable, and
     * because the class implements Cloneable the exception is not thrown here.
     */
    @Override
    public IMUser clone() throws CloneNotSupportedException {
        return (IMUser) super.clone();
    }

    public String getAccid() {
        return accid;
    }

    public int getBanned() {
        return banned;
    }

    public int getDisturb() {
        return disturb;
    }

    public int getInBlacklist() {
        return inBlacklist;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getSex() {
        return sex;
    }

    public String getSign() {
        return sign;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public void setBanned(int banned) {
        this.banned = banned;
    }

    /**
     * The setter name drops the is prefix of the isDelete field.
     */
    public void setDelete(boolean aDelete) {
        isDelete = aDelete;
    }

    public void setDisturb(int disturb) {
        this.disturb = disturb;
    }

    public void setInBlacklist(int inBlacklist) {
        this.inBlacklist = inBlacklist;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored; all twelve fields are written in a fixed order that the Parcel constructor
     * mirrors.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(userId);
        dest.writeString(accid);
        dest.writeString(name);
        dest.writeString(photoUrl);
        dest.writeInt(sex);
        dest.writeString(sign);
        dest.writeString(token);
        dest.writeByte((byte) (isDelete ? 1 : 0));
        dest.writeInt(disturb);
        dest.writeInt(inBlacklist);
        dest.writeInt(banned);
    }
}
