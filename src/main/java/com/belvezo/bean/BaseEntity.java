/*
 * Common base holding an id, creation and modification dates and a version. Its accessors store
 * and return values as given, and it is Serializable with a fixed serialVersionUID.
 */
package com.belvezo.bean;

import java.io.Serializable;
import java.util.Date;

public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Protected, so subclasses can read and write these fields directly without the setters.
	 */
	protected String id;
	protected Date createTime;
	protected Date modifiedTime;
	protected Long version;



	public Date getCreateTime() {
		return createTime;
	}
	public String getId() {
		return id;
	}
	public Date getModifiedTime() {
		return modifiedTime;
	}
	public Long getVersion() {
		return version;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setModifiedTime(Date modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
	public void setVersion(Long version) {
		this.version = version;
	}
	
	
}
