/*
 * Red envelope lifecycle states coded 1 to 6, with a lookup from a code to its constant.
 */
package com.belvezo.net.service.model.enums;

/**
 * <p>Desc  : 红包领取状态
 */
public enum RedEnvelopeStateEnum {
    /**
     * Codes start at 1, so no constant has the value 0.
     */
    CREATEING(1), GRABBING(2), GRABBED(3), END(4), CANCEL(5), WITHDRAW(6);

    private int value;

    RedEnvelopeStateEnum(int value) {
        this.value = value;
    }

    /**
     * @param x int红包状态值
     * @return RedEnvelopeStateEnum
     */
    public static RedEnvelopeStateEnum valueOf(int x) {
        switch (x) {
            case 1:
                return CREATEING;
            case 2:
                return GRABBING;
            case 3:
                return GRABBED;
            case 4:
                return END;
            case 5:
                return CANCEL;
            case 6:
                return WITHDRAW;
            default:
                return CREATEING;
        }
    }

    public int getValue() {
        return value;
    }
}
