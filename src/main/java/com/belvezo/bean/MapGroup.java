/*
 * Holds one group's descriptive text, map coordinates and display flags, and carries them between
 * Android components through a Parcel. writeToParcel writes every field in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in exactly that order, so the two
 * lists must always change together. The setters and getters do no checks, and every field stays
 * at its Java default until set.
 */
package com.belvezo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MapGroup implements Parcelable {
    /** 群组Id */
    private String id;
    /** 群组名 */
    private String name;
    /** 群组介绍 */
    private String intro;
    /** 群组图像 */
    private String photoUrl;
    /** 群组圈主姓名 */
    private String ownerName;
    /** 群组成员数量 */
    private String memberCnt;
    /**
     * Latitude and longitude are kept as doubles and travel through the Parcel at full precision.
     */
    private double lat;
    private double lng;
    /**
     * Selection, membership and visibility flags are plain booleans. The class itself never
     * derives them from other fields.
     */
    private boolean selected;
    private boolean joined;
    private boolean visible;
    /**
     * zIndex is an int ordering value that is only stored and carried through the Parcel here.
     */
    private int zIndex;

    public MapGroup() {

    }

    /**
     * The read order here must match writeToParcel field for field. Moving, adding or dropping a
     * read without the matching write shifts every later value and yields garbage or a read error.
     */
    protected MapGroup(Parcel in) {
        id = in.readString();
        name = in.readString();
        intro = in.readString();
        photoUrl = in.readString();
        ownerName = in.readString();
        memberCnt = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        // Booleans are stored as one byte each, and any nonzero byte reads back as true.
        selected = in.readByte() != 0;
        joined = in.readByte() != 0;
        visible = in.readByte() != 0;
        zIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written first, then the two doubles, then the three flag bytes, then zIndex.
        // A null string is written as null and read back as null.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(intro);
        dest.writeString(photoUrl);
        dest.writeString(ownerName);
        dest.writeString(memberCnt);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        // Each flag is written as 1 for true and 0 for false, which the constructor decodes with
        // "!= 0".
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (joined ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeInt(zIndex);
    }

    /**
     * Lets Android rebuild MapGroup objects and arrays from a Parcel, for example when a group is
     * passed in an Intent extra.
     */
    public static final Creator<MapGroup> CREATOR = new Creator<MapGroup>() {
        @Override
        public MapGroup createFromParcel(Parcel in) {
            return new MapGroup(in);
        }

        @Override
        public MapGroup[] newArray(int size) {
            return new MapGroup[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getMemberCnt() {
        return memberCnt;
    }

    public String getName() {
        return name;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getzIndex() {
        return zIndex;
    }

    public boolean isJoined() {
        return joined;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setMemberCnt(String memberCnt) {
        this.memberCnt = memberCnt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }
}
