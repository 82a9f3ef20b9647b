/*
 * Plain holder for three strings, accid, knickName and knockRecordId, whose getters and setters
 * store and return values unchanged with no checks, so each is null until set.
 */
package com.belvezo.bean.notice;

public class KnockMsg {
	private String accid;
	private String knickName;
	private String knockRecordId;

	public String getAccid() {

		return accid;
	}

	public String getKnickName() {
		return knickName;
	}

	public String getKnockRecordId() {
		return knockRecordId;
	}

	public void setAccid(String accid) {
		this.accid = accid;
	}

	public void setKnickName(String knickName) {
		this.knickName = knickName;
	}

	public void setKnockRecordId(String knockRecordId) {
		this.knockRecordId = knockRecordId;
	}

}
