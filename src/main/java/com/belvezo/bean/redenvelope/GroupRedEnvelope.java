/*
 * Holds the settings for a group red envelope: total amount, count, question and answer text,
 * short description, code link, group id, location and coordinates, plus publish and
 * LBS-visibility flags. The group type is stored as an Integer but exposed only as a
 * RedEnvelopeTypeEnum.GroupRedEnvelopeTypeEnum. It is converted by valueOf on reads and by
 * getValue on writes.
 */
package com.belvezo.bean.redenvelope;

import java.io.Serializable;
import java.math.BigDecimal;

public class GroupRedEnvelope implements Serializable {
	/**
	 * A fixed serialization id; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 7979343526019423104L;

	/**
	 * 总金额
	 */
	private BigDecimal amount;

	private String city;

	/**
	 * 二维码图片链接
	 */
	private String codeUrl;

	/**
	 * 群聊ID
	 */
	private String groupId;

	/**
	 * 群红包类型
	 */
	private Integer groupRedEnvelopeType;

	/**
	 * 是否发布到群
	 */
	private Boolean isGroupUseGrab;

	/**
	 * 是否在LBS中可见
	 */
	private Boolean isVisiableInLBS;

	/**
	 * Boxed, so null marks a missing coordinate instead of 0.0.
	 */
	private Double lat;

	private Double lng;

	private String location;

	/**
	 * 红包个数
	 */
	private Integer number;

	/**
	 * 问题和答案集合
	 */
	private String questionAnswer;

	/**
	 * 简短描述，问题
	 */
	private String shortDescribe;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public String getCity() {
		return city;
	}

	public String getCodeUrl() {
		return codeUrl;
	}

	public String getGroupId() {
		return groupId;
	}

	/**
	 * Converts the stored int on each call: 2 gives QUESTIONANSWER, while an unknown value such as
	 * 7 gives COMMON. When the Integer was never set, unboxing it throws NullPointerException.
	 */
	public RedEnvelopeTypeEnum.GroupRedEnvelopeTypeEnum getGroupRedEnvelopeTypeEnum() {
		return RedEnvelopeTypeEnum.GroupRedEnvelopeTypeEnum.valueOf(groupRedEnvelopeType);
	}

	public Boolean getGroupUseGrab() {
		return isGroupUseGrab;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}

	public String getLocation() {
		return location;
	}

	public Integer getNumber() {
		return number;
	}

	public String getQuestionAnswer() {
		return questionAnswer;
	}

	public String getShortDescribe() {
		return shortDescribe;
	}

	public Boolean getVisiableInLBS() {
		return isVisiableInLBS;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCodeUrl(String codeUrl) {
		this.codeUrl = codeUrl;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * Stores the enum's number, so CODE becomes 3; a null argument throws NullPointerException.
	 */
	public void setGroupRedEnvelopeTypeEnum(RedEnvelopeTypeEnum.GroupRedEnvelopeTypeEnum grete) {
		this.groupRedEnvelopeType = grete.getValue();
	}

	public void setGroupUseGrab(Boolean isGroupUseGrab) {
		this.isGroupUseGrab = isGroupUseGrab;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public void setQuestionAnswer(String questionAnswer) {
		this.questionAnswer = questionAnswer;
	}

	public void setShortDescribe(String shortDescribe) {
		this.shortDescribe = shortDescribe;
	}

	public void setVisiableInLBS(Boolean isVisiableInLBS) {
		this.isVisiableInLBS = isVisiableInLBS;
	}

}
