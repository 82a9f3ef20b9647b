/*
 * Models a red envelope as a Serializable record of amounts, counts, times, location and grab
 * settings. Its status-like codes are stored as Integer fields, and the only methods shown are
 * enum accessors. Each getter passes the stored code to that enum's valueOf, and each setter
 * stores the enum's getValue(). The integer field and its enum view therefore share one piece of
 * state, with nothing separate to keep in sync.
 */
package com.belvezo.net.service.model.redEnvelope;

import com.belvezo.net.service.model.enums.GrabUserTypeEnum;
import com.belvezo.net.service.model.enums.PayModeEnum;
import com.belvezo.net.service.model.enums.PayStateEnum;
import com.belvezo.net.service.model.enums.RedEnvelopeStateEnum;
import com.belvezo.net.service.model.enums.RedEnvelopeTypeEnum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

public class RedEnvelope implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 6787640158557481662L;

	/**
	 * id
	 */
	private String id;
	
	/**
	 * 用户id
	 */
	private String userId;
	
	/**
	 * 图片地址
	 */
	private String pic1;
	
	/**
	 * 会话主体
	 */
	private String shortDescribe;
	
	/**
	 * 链接地址
	 */
	private String linkUrl;
	
	/**
	 * 问题答案
	 */
	private String questionAnswer;
	
	/**
	 * 总金额
	 */
	private BigDecimal amount;
	
	/**
	 * 总个数
	 */
	private Integer number;
	
	/**
	 * 服务费比率
	 */
	private Integer rate;
	
	private BigDecimal actualAmount;
	
	/**
	 * 实际结束时间
	 */
	private LocalDateTime redOverTime;
	
	/**
	 * 剩余金额
	 */
	private BigDecimal returnAmount;
	
	/**
	 * 已发布时间
	 */
	private LocalDateTime publishTime;
	
	/**
	 * 创建时间
	 */
	private LocalDateTime createTime;
	//红包过期时间
	private LocalDateTime expireTime;
	/**
	 * 城市
	 */
	private String city;
	
	/**
	 * 状态
	 */
	private Integer state;
	
	private Integer type;

	private List<RedEnvelopeExContent> listExContent;

	private String orderId;
	/**
	 * Unlike its neighbours this field is public, so any code can assign it directly, and
	 * getPayModeEnum then converts whatever value was written.
	 */
	public Integer payMode;
	private Integer payState;
	private Boolean isShowInLBS;
	private Boolean isVisiableInLBS;
	private String location;
	private Double lat;
	private Double lng;
	private String groupId;
	private Boolean isGroupUseGrab;
	private Integer grabIntervalDay;
	private Integer grabUserType;
	private List<String> listCanGrabUserId;
	private Integer groupRedEnvelopeType;
	private String grabUrl;
	private BigDecimal minGrabAmount;
	private BigDecimal maxGrabAmount;

	/**
	 * Reads grabUserType at call time, so a later setGrabUserTypeEnum changes what this returns.
	 */
	public GrabUserTypeEnum getGrabUserTypeEnum() {
		return GrabUserTypeEnum.valueOf(this.grabUserType);
	}

	public PayModeEnum getPayModeEnum() {
		return PayModeEnum.valueOf(this.payMode);
	}

	public PayStateEnum getPayStateEnum() {
		return PayStateEnum.valueOf(this.payState);
	}

	public RedEnvelopeStateEnum getStateEnum() {
		return RedEnvelopeStateEnum.valueOf(this.state);
	}

	public RedEnvelopeTypeEnum getTypeEnum() {
		return RedEnvelopeTypeEnum.valueOf(this.type);
	}

	/**
	 * Stores only the enum's numeric value, and a null argument throws NullPointerException before
	 * the field is touched. The same holds for the other enum setters below.
	 */
	public void setGrabUserTypeEnum(GrabUserTypeEnum gute) {
		this.grabUserType = gute.getValue();
	}

	public void setPayModeEnum(PayModeEnum pme) {
		this.payMode = pme.getValue();
	}

	public void setPayStateEnum(PayStateEnum stateEnum) {
		this.payState = stateEnum.getValue();
	}

	public void setStateEnum(RedEnvelopeStateEnum stateEnum) {
		this.state = stateEnum.getValue();
	}

	public void setTypeEnum(RedEnvelopeTypeEnum typeEnum) {
		this.type = typeEnum.getValue();
	}
}
