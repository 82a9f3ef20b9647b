/*
 * Pay mode constants with int codes 0 to 4, plus a lookup from a code to its constant.
 */
package com.belvezo.net.service.model.enums;

/**
 * <p>Desc  : 支付方式
 */

public enum PayModeEnum {
    UNKOWN(0), WX(1), ALI(2), ACCOUNT(3), BANK(4);

    private int value;

    PayModeEnum(int value) {
        this.value = value;
    }

    /**
     * @param x int支付方式值
     * @return PayModeEnum
     */
    public static PayModeEnum valueOf(int x) {
        switch (x) {
            case 1:
                return WX;
            case 2:
                return ALI;
            case 3:
                return ACCOUNT;
            case 4:
                return BANK;
            default:
                return UNKOWN;
        }
    }

    public int getValue() {
        return value;
    }
}
