/*
 * Reply to a join-group call holding the member list, group id, name and a validation string,
 * parcelable for passing between Android components. Members are written as a typed list and
 * rebuilt through IMUser.CREATOR, so each member goes through IMUser's own parcel order.
 */
package com.belvezo.net.service.model.im;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * <p>Desc  : JoinGroupResp
 */

public class JoinGroupResp implements Parcelable, Cloneable {
    /**
     * 成员列表
     */
    private List<IMUser> members;
    /**
     * 网易groupId
     */
    private String groupId;
    /**
     * 网易群组名称
     */
    private String name;
    /**
     * 加群的校验码
     */
    private String validate;

    /**
     * Fields are read in writeToParcel's order (validate, groupId, name, then members); changing
     * one side alone misreads every later field.
     */
    protected JoinGroupResp(Parcel in) {
        validate = in.readString();
        groupId = in.readString();
        name = in.readString();
        // createTypedArrayList yields null when a null list was written, and otherwise a new
        // ArrayList of fresh IMUser objects.
        members = in.createTypedArrayList(IMUser.CREATOR);
    }

    public static final Creator<JoinGroupResp> CREATOR = new Creator<JoinGroupResp>() {
        @Override
        public JoinGroupResp createFromParcel(Parcel in) {
            return new JoinGroupResp(in);
        }

        @Override
        public JoinGroupResp[] newArray(int size) {
            return new JoinGroupResp[size];
        }
    };

    public String getGroupId() {
        return groupId;
    }

    public List<IMUser> getMembers() {
        return members;
    }

    public String getName() {
        return name;
    }

    public String getValidate() {
        return validate;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMembers(List<IMUser> members) {
        this.members = members;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(validate);
        dest.writeString(groupId);
        dest.writeString(name);
        // A null members list is written as a marker that reads back as null.
        dest.writeTypedList(members);
    }
}
