/*
 * An image entry with its URL, description, display order, link target and ids, extending
 * BaseEntity. It can be shallow-copied with clone and serialized, and filename is marked to be
 * left out of Gson mapping.
 */
package com.belvezo.bean.im;

import com.google.gson.annotations.Expose;
import com.belvezo.bean.BaseEntity;

import java.io.Serializable;

public class GroupImg extends BaseEntity implements Serializable, Cloneable {
	private static final long serialVersionUID = 129539219023L;

	private String groupBuyingId;
	private String imgUrl;
	private String imgDesc;
	private Integer showOrder;
	private String gid;
	/**
	 * Expose with both flags false hides filename from Gson only when the Gson instance is built
	 * to honor Expose, and that setting also drops every field without the annotation.
	 */
	@Expose(serialize = false, deserialize = false)
	private String filename;
	
	private String targetUrl;
	/**
	 * Primitive int, so an absent value reads as 0, whereas showOrder is an Integer and reads as
	 * null.
	 */
	private int targetType;

	public GroupImg() {
	}

	/**
	 * Field-by-field shallow copy from Object.clone; values shared by reference stay shared, which
	 * is harmless for the immutable String and Integer fields declared here.
	 */
	public GroupImg clone() throws CloneNotSupportedException {
		GroupImg o = null;
		o = (GroupImg) super.clone();
		return o;
	}

	public String getFilename() {
		return this.filename;
	}

	public String getGid() {
		return gid;
	}

	public String getGroupBuyingId() {
		return this.groupBuyingId;
	}

	public String getImgDesc() {
		return imgDesc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public Integer getShowOrder() {
		return this.showOrder;
	}

	public int getTargetType() {
		return targetType;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setGroupBuyingId(String groupBuyingId) {
		this.groupBuyingId = groupBuyingId;
	}

	public void setImgDesc(String imgDesc) {
		this.imgDesc = imgDesc;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setShowOrder(Integer showOrder) {
		this.showOrder = showOrder;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

}
