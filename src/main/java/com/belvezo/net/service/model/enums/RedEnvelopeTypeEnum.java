/*
 * Red envelope type constants with sparse int codes (0 to 3, 10, and 100 to 103), plus a lookup
 * from a code to its constant.
 */
package com.belvezo.net.service.model.enums;

/**
 * <p>Desc  : 抢红包类型枚举类
 */

public enum RedEnvelopeTypeEnum {
    /**
     * The codes are not contiguous, so ordinal() differs from getValue(): for CHALLENGE the
     * ordinal is 4 but the value is 10.
     */
    UNKNOWN(0), LBS(1), GROUP(2), KNOCK(3), CHALLENGE(10), GROUPCOMMON(100), QUESTIONANSWER(101), CODE(102), AWARD(103);

    private int value;

    RedEnvelopeTypeEnum(int value) {
        this.value = value;
    }

    /**
     * @param x int红包类型值
     * @return RedEnvelopeTypeEnum
     */
    public static RedEnvelopeTypeEnum valueOf(int x) {
        switch (x) {
            case 1:
                return LBS;
            case 2:
                return GROUP;
            case 3:
                return KNOCK;
            case 10:
                return CHALLENGE;
            case 100:
                return GROUPCOMMON;
            case 101:
                return QUESTIONANSWER;
            case 102:
                return CODE;
            case 103:
                return AWARD;
            default:
                return UNKNOWN;
        }
    }

    public int getValue() {
        return value;
    }
}
