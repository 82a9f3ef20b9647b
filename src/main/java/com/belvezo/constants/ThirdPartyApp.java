package com.belvezo.constants;

/**
 * Apps that a page may hand a link to through their own URL scheme: the map apps that the app
 * sends its navigation links to.
 */
public enum ThirdPartyApp {
    BAIDU_MAP("baidumap://", "com.baidu.BaiduMap"),
    AMAP("androidamap://", "com.autonavi.minimap");

    private final String prefix;
    private final String packageName;

    ThirdPartyApp(String prefix, String packageName) {
        this.prefix = prefix;
        this.packageName = packageName;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getPackageName() {
        return packageName;
    }
}
