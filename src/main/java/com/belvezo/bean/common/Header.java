/*
 * A mutable status record paired with the payload in the response wrappers shown here: an Integer
 * status plus message, message code, field and sys strings, with nothing beyond getters and
 * setters.
 */
package com.belvezo.bean.common;

import java.io.Serializable;

public class Header implements Serializable {

	public static final Integer NORMAL = 0;

	public static final Integer ERROR = -1;

	public static final Integer WARNING = 1;

	private String filed;

	private String msg;

	private String msg_cd;

	private String sys = "";

	/**
	 * Starts at 0, equal to NORMAL, so a header whose status is never set reads as normal; sys
	 * likewise starts as an empty string while the other strings start null.
	 */
	private Integer status = 0;

	public String getFiled() {
		return filed;
	}

	public String getMsg() {
		return msg;
	}

	public String getMsg_cd() {
		return msg_cd;
	}

	public Integer getStatus() {
		return status;
	}

	public String getSys() {
		return sys;
	}

	public void setFiled(String filed) {
		this.filed = filed;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setMsg_cd(String msg_cd) {
		this.msg_cd = msg_cd;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setSys(String sys) {
		this.sys = sys;
	}
}
