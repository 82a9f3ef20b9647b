/*
 * Payment state constants numbered 0 through 7, covering unpaid, in progress, done, failed, locked
 * and three refund states, with an int-to-constant lookup.
 */
package com.belvezo.net.service.model.enums;

/**
 * <p>Desc  : 支付状态枚举
 */

public enum PayStateEnum {
    UNPAY(0), INPAY(1), COMPLETION(2), FAILED(3), LOCK(4), REFUNDING(5), REFUNDED(6), REFUND_FAIL(7);

    private int value;

    PayStateEnum(int value) {
        this.value = value;
    }

    /**
     * @param x int支付状态值
     * @return PayStateEnum
     */
    public static PayStateEnum valueOf(int x) {
        switch (x) {
            case 0:
                return UNPAY;
            case 1:
                return INPAY;
            case 2:
                return COMPLETION;
            case 3:
                return FAILED;
            case 4:
                return LOCK;
            case 5:
                return REFUNDING;
            case 6:
                return REFUNDED;
            case 7:
                return REFUND_FAIL;
            default:
                return UNPAY;
        }
    }

    public int getValue() {
        return value;
    }
}
