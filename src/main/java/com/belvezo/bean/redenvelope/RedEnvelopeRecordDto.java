/*
 * Holds one grab record, with its amount, grab time as text, id, best flag, nickname, photo link
 * and sex, through getters and setters that store values unchanged.
 */
package com.belvezo.bean.redenvelope;

import java.io.Serializable;
import java.math.BigDecimal;

public class RedEnvelopeRecordDto implements Serializable {

	private BigDecimal grabAmount;
	private String grabTime;
	private String id;
	/**
	 * Because of the is prefix, its accessors are getBest and setBest, so bean tools see a
	 * property named best.
	 */
	private Boolean isBest;
	private String nickname;
	private String photoUrl;
	/**
	 * Boxed, so null means unset rather than 0.
	 */
	private Integer sex;

	public Boolean getBest() {
		return isBest;
	}

	public BigDecimal getGrabAmount() {
		return grabAmount;
	}

	public String getGrabTime() {
		return grabTime;
	}

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public Integer getSex() {
		return sex;
	}

	public void setBest(Boolean isBest) {
		this.isBest = isBest;
	}

	public void setGrabAmount(BigDecimal grabAmount) {
		this.grabAmount = grabAmount;
	}

	public void setGrabTime(String grabTime) {
		this.grabTime = grabTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}
}
