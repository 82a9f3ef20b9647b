/*
 * Request that names a group to join by groupId, and is parcelable so it can be passed between
 * Android components.
 */
package com.belvezo.net.service.model.im;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>Desc  : JoinGroupReq
 */

public class JoinGroupReq implements Parcelable, Cloneable {
    /**
     * 网易groupId
     */
    private String groupId;

    public JoinGroupReq() {
    }

    /**
     * Reads the one string that writeToParcel writes; both must stay in step if fields are added.
     */
    protected JoinGroupReq(Parcel in) {
        groupId = in.readString();
    }

    public static final Creator<JoinGroupReq> CREATOR = new Creator<JoinGroupReq>() {
        @Override
        public JoinGroupReq createFromParcel(Parcel in) {
            return new JoinGroupReq(in);
        }

        @Override
        public JoinGroupReq[] newArray(int size) {
            return new JoinGroupReq[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are included.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only groupId; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
