/*
 * Holds one extra content item (picture, link and description) tied to a red envelope by
 * redEnvelopeId. RedEnvelope keeps a list of these, and like RedEnvelope the class is
 * Serializable.
 */
package com.belvezo.net.service.model.redEnvelope;

import java.io.Serializable;

public class RedEnvelopeExContent implements Serializable{

	/**
	 * Changing this value breaks deserialization of instances serialized earlier.
	 */
	private static final long serialVersionUID = 5595905700299135679L;
	
	/**
	 * id
	 */
	private String id;
	
	/**
	 * 红包id
	 */
	private String redEnvelopeId;
	
	/**
	 * 扩展内容图片
	 */
	private String pic;
	
	/**
	 * 扩展内容链接地址
	 */
	private String linkUrl;
	
	/**
	 * 扩展内容描述
	 */
	private String description;

	/**
	 * Because this is static, it returns the fixed serialVersionUID constant regardless of any
	 * instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getDescription() {
		return description;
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
}
