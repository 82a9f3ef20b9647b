/*
 * Maps red envelope kinds, and within them group red envelope kinds, to fixed int codes from 1 to
 * 3. Each enum keeps its code in value, and its static valueOf(int) turns a code back into a
 * constant. Unknown codes fall back to the first constant.
 */
package com.belvezo.bean.redenvelope;

public enum RedEnvelopeTypeEnum {
    /**
     * lbs红包
     */
    LBS(1), /**
     * 群红包
     */
    GROUP(2), /**
     * 敲一敲
     */
    KNOCK(3);

    public static enum GroupRedEnvelopeTypeEnum {
        /**
         * 普通
         */
        COMMON(1), /**
         * 问答
         */
        QUESTIONANSWER(2), /**
         * 二维码
         */
        CODE(3);

        /**
         * Overloads the implicit valueOf(String) every enum has, which still looks constants up by
         * name.
         */
        public static GroupRedEnvelopeTypeEnum valueOf(int value) { // 从int到enum的转换，未知值按普通处理
            switch (value) {
                case 1:
                    return COMMON;
                case 2:
                    return QUESTIONANSWER;
                case 3:
                    return CODE;
                default:
                    return COMMON;
            }
        }

        private int value;

        public int getValue() {
            return this.value;
        }

        private GroupRedEnvelopeTypeEnum(int value) {
            this.value = value;
        }
    }

    private int value;

    public static RedEnvelopeTypeEnum valueOf(int value) { // 从int到enum的转换，未知值按lbs红包处理
        switch (value) {
            case 1:
                return LBS;
            case 2:
                return GROUP;
            case 3:
                return KNOCK;
            default:
                return LBS;
        }
    }

    private RedEnvelopeTypeEnum(int value) {
        this.value = value;
    }

    /**
     * GROUP.getValue() is 2 and valueOf(2) returns GROUP, but an unknown code such as 0 comes back
     * as LBS, whose value is 1.
     */
    public int getValue() {
        return this.value;
    }
}
