/*
 * A user record that can be passed between Android components as a Parcel and shallow-copied with
 * clone. The protected Parcel constructor, used by CREATOR, reads the twelve fields in exactly the
 * order writeToParcel writes them, so those two methods together define the wire format;
 * everything else is plain getters and setters.
 */
package com.belvezo.bean.im;

import android.os.Parcel;
import android.os.Parcelable;

public class IMUserDto implements Parcelable, Cloneable {

    /**
     * Written into the parcel like the data fields, so its value survives being parceled.
     */
    private boolean selected;

    public IMUserDto(){}

    private String userId;

    private String accid;

    private String name;

    private String photoUrl;

    private int sex;

    private String sign;

    private String token;

    private boolean isDelete;

    private int disturb;

    private int inBlacklist;

    private int banned;

    /**
     * Reads must mirror writeToParcel one for one; reordering or skipping a read shifts every
     * later field and can misread an int slot as a string.
     */
    protected IMUserDto(Parcel in) {
        // Booleans travel as a byte, and any nonzero byte reads as true.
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

    public static final Creator<IMUserDto> CREATOR = new Creator<IMUserDto>() {
        @Override
        public IMUserDto createFromParcel(Parcel in) {
            return new IMUserDto(in);
        }

        @Override
        public IMUserDto[] newArray(int size) {
            return new IMUserDto[size];
        }
    };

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

    public void setDelete(boolean delete) {
        isDelete = delete;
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
     * Shallow copy via Object.clone; every field is a primitive or an immutable String, so the
     * copy can be changed without affecting the original.
     */
    public IMUserDto clone() throws CloneNotSupportedException {
        IMUserDto o = null;
        o = (IMUserDto) super.clone();
        return o;
    }
    /**
     * Returns 0, declaring no special objects such as file descriptors in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the layout the Parcel constructor reads back; selected and isDelete go
        // out as bytes 1 or 0.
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
