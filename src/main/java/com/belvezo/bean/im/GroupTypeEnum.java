/*
 * Two group kinds with numeric codes, USER as 1 and COMPANY as 2; valueOf(int) maps a code back
 * and returns null for unknown codes.
 */
package com.belvezo.bean.im;

public enum GroupTypeEnum {

	USER(1), COMPANY(2);

	private int value;

	GroupTypeEnum(int value) {
		this.value = value;
	}

	public static GroupTypeEnum valueOf(int value) {
		switch (value) {
			case 1:
				return USER;
			case 2:
				return COMPANY;
			default:
				return null;
		}
	}

	public int getValue() {
		return value;
	}
}
