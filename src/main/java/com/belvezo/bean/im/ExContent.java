/*
 * A six-string value object that can travel both as an Android Parcel and through Java
 * serialization. Parcel transport works by writeToParcel writing the fields in a fixed order and
 * CREATOR reading them back through the six-argument constructor in that same order; the
 * no-argument constructor and setters serve code that fills it field by field.
 */
package com.belvezo.bean.im;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ExContent implements Parcelable ,Serializable{
	
    private  String id;
    private  String redEnvelopeId;
    private  String groupId;
    private  String pic;
    private  String linkUrl;
    private  String description;
    
    public ExContent() {
	}
    
    /**
     * Argument order here is the order CREATOR reads from the parcel, so it must stay in step with
     * writeToParcel.
     */
    public ExContent(String id, String redEnvelopeId, String groupId, String pic, String linkUrl, String description) {
    	this.id=id;
    	this.redEnvelopeId=redEnvelopeId;
    	this.groupId=groupId;
    	this.pic=pic;
    	this.linkUrl=linkUrl;
    	this.description=description;
    }

	public int describeContents() {
		return 0;
	}

	public String getDescription() {
		return description;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getId() {
		return id;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getPic() {
		return pic;
	}

	public String getRedEnvelopeId() {
		return redEnvelopeId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setRedEnvelopeId(String redEnvelopeId) {
		this.redEnvelopeId = redEnvelopeId;
	}

	/**
	 * Write order is the wire format: id, redEnvelopeId, groupId, pic, linkUrl, description.
	 * Adding or moving a field means changing createFromParcel the same way, or every later value
	 * shifts into the wrong field.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
        dest.writeString(redEnvelopeId);
        dest.writeString(groupId);
        dest.writeString(pic);
        dest.writeString(linkUrl);
        dest.writeString(description);
	}
	
    public static final Parcelable.Creator<ExContent> CREATOR = new Parcelable.Creator<ExContent>() {

        @Override
        public ExContent createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the six reads land in constructor order;
            // a null written by writeString reads back as null.
            return new ExContent(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public ExContent[] newArray(int size) {
            return new ExContent[size];
        }

    };
}
