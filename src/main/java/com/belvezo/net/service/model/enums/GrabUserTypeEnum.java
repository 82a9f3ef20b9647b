/*
 * Maps the grab-user type codes 1 and 2 to enum constants and back through getValue.
 */
package com.belvezo.net.service.model.enums;

/**
 * <p>Desc  : 抢用户类型枚举
 */
public enum GrabUserTypeEnum {
    ALL_USER(1), GROUP_NEW_USER(2);

    private int value;

    GrabUserTypeEnum(int value) {
        this.value = value;
    }

    /**
     * @param x int类型值
     * @return GrabUserTypeEnum
     */
    public static GrabUserTypeEnum valueOf(int x) {
        switch (x) {
            case 1:
                return ALL_USER;
            case 2:
                return GROUP_NEW_USER;
            default:
                return ALL_USER;
        }
    }

    public int getValue() {
        return value;
    }
}
