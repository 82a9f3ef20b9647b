/*
 * Pairs a group id string with an int count, which reads 0 when unset, through plain getters and
 * setters.
 */
package com.belvezo.bean.redenvelope;

public class RedEnvelopeCount {
	private int count;
	private String group_id;

	public int getCount() {
		return count;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

}
