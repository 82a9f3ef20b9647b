/*
 * Wraps one red envelope record with a common Header. The nested DataBean mirrors the record field
 * by field: amounts, group and type codes each paired with a string name, pay mode and pay state,
 * overall state, location and coordinates, ids and times. Most fields are primitives, so unset
 * numbers read 0 and unset flags read false, and several fields are typed as Object. No member
 * converts or checks values; each getter returns what the matching setter stored.
 */
package com.belvezo.bean.redenvelope;

import com.belvezo.bean.common.Header;

public class RedEnvelopeInfo {
	private DataBean data;
	private Header header;

	public DataBean getData() {
		return data;
	}

	public Header getHeader() {
		return header;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public static class DataBean {
		/**
		 * A double, so values are binary approximations; a BigDecimal such as 0.10 becomes the
		 * nearest double.
		 */
		private double actualAmount;
		private double amount;
		private String city;
		/**
		 * Typed as Object, so whatever was assigned is kept as is and callers must cast before
		 * use.
		 */
		private Object codeUrl;
		private Object createTime;
		private Object grabUrl;
		private String groupId;
		/**
		 * The numeric code and the string in groupRedEnvelopeTypeEnum are set separately, and
		 * nothing here keeps them in agreement; the number can be read with
		 * RedEnvelopeTypeEnum.GroupRedEnvelopeTypeEnum.valueOf, where 3 gives CODE.
		 */
		private int groupRedEnvelopeType;
		private String groupRedEnvelopeTypeEnum;
		private String id;
		/**
		 * With this name the accessors become isIsGroupUseGrab and setIsGroupUseGrab, so bean
		 * tools see a property called isGroupUseGrab.
		 */
		private boolean isGroupUseGrab;
		private boolean isVisiableInLBS;
		/**
		 * Primitive, so an unset coordinate reads 0.0 and cannot be told apart from a real zero.
		 */
		private double lat;
		private double lng;
		private String location;
		private int number;
		private String orderId;
		/**
		 * Numeric pay mode kept beside payModeEnum; like the other code and name pairs here, the
		 * two are set independently.
		 */
		private int payMode;
		private String payModeEnum;
		private int payState;
		private String payStateEnum;
		private String questionAnswer;
		/**
		 * Object like createTime and grabUrl, so its runtime type depends on what was assigned.
		 */
		private Object redOverTime;
		private String shortDescribe;
		private int state;
		private String stateEnum;
		/**
		 * Can be read with RedEnvelopeTypeEnum.valueOf: 3 gives KNOCK, and any unknown code falls
		 * back to LBS.
		 */
		private int type;
		private String typeEnum;
		private String userId;

		public double getActualAmount() {
			return actualAmount;
		}

		public double getAmount() {
			return amount;
		}

		public String getCity() {
			return city;
		}

		public Object getCodeUrl() {
			return codeUrl;
		}

		public Object getCreateTime() {
			return createTime;
		}

		public Object getGrabUrl() {
			return grabUrl;
		}

		public String getGroupId() {
			return groupId;
		}

		public int getGroupRedEnvelopeType() {
			return groupRedEnvelopeType;
		}

		public String getGroupRedEnvelopeTypeEnum() {
			return groupRedEnvelopeTypeEnum;
		}

		public String getId() {
			return id;
		}

		public double getLat() {
			return lat;
		}

		public double getLng() {
			return lng;
		}

		public String getLocation() {
			return location;
		}

		public int getNumber() {
			return number;
		}

		public String getOrderId() {
			return orderId;
		}

		public int getPayMode() {
			return payMode;
		}

		public String getPayModeEnum() {
			return payModeEnum;
		}

		public int getPayState() {
			return payState;
		}

		public String getPayStateEnum() {
			return payStateEnum;
		}

		public String getQuestionAnswer() {
			return questionAnswer;
		}

		public Object getRedOverTime() {
			return redOverTime;
		}

		public String getShortDescribe() {
			return shortDescribe;
		}

		public int getState() {
			return state;
		}

		public String getStateEnum() {
			return stateEnum;
		}

		public int getType() {
			return type;
		}

		public String getTypeEnum() {
			return typeEnum;
		}

		public String getUserId() {
			return userId;
		}

		/**
		 * Returns the primitive field, so an absent value reads false.
		 */
		public boolean isIsGroupUseGrab() {
			return isGroupUseGrab;
		}

		public boolean isIsVisiableInLBS() {
			return isVisiableInLBS;
		}

		public void setActualAmount(double actualAmount) {
			this.actualAmount = actualAmount;
		}

		public void setAmount(double amount) {
			this.amount = amount;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public void setCodeUrl(Object codeUrl) {
			this.codeUrl = codeUrl;
		}

		public void setCreateTime(Object createTime) {
			this.createTime = createTime;
		}

		public void setGrabUrl(Object grabUrl) {
			this.grabUrl = grabUrl;
		}

		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		public void setGroupRedEnvelopeType(int groupRedEnvelopeType) {
			this.groupRedEnvelopeType = groupRedEnvelopeType;
		}

		public void setGroupRedEnvelopeTypeEnum(String groupRedEnvelopeTypeEnum) {
			this.groupRedEnvelopeTypeEnum = groupRedEnvelopeTypeEnum;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setIsGroupUseGrab(boolean isGroupUseGrab) {
			this.isGroupUseGrab = isGroupUseGrab;
		}

		public void setIsVisiableInLBS(boolean isVisiableInLBS) {
			this.isVisiableInLBS = isVisiableInLBS;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public void setLng(double lng) {
			this.lng = lng;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public void setNumber(int number) {
			this.number = number;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public void setPayMode(int payMode) {
			this.payMode = payMode;
		}

		public void setPayModeEnum(String payModeEnum) {
			this.payModeEnum = payModeEnum;
		}

		public void setPayState(int payState) {
			this.payState = payState;
		}

		public void setPayStateEnum(String payStateEnum) {
			this.payStateEnum = payStateEnum;
		}

		public void setQuestionAnswer(String questionAnswer) {
			this.questionAnswer = questionAnswer;
		}

		public void setRedOverTime(Object redOverTime) {
			this.redOverTime = redOverTime;
		}

		public void setShortDescribe(String shortDescribe) {
			this.shortDescribe = shortDescribe;
		}

		public void setState(int state) {
			this.state = state;
		}

		public void setStateEnum(String stateEnum) {
			this.stateEnum = stateEnum;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setTypeEnum(String typeEnum) {
			this.typeEnum = typeEnum;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}

	/**
	 * Separate from the Header type that the header field holds; it carries msg, status and sys.
	 */
	public static class HeaderBean {
		private String msg;
		private int status;
		private String sys;

		public String getMsg() {
			return msg;
		}

		public int getStatus() {
			return status;
		}

		public String getSys() {
			return sys;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setSys(String sys) {
			this.sys = sys;
		}
	}
}
