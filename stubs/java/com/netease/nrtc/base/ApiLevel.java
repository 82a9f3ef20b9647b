// Stand-in for the engine's missing API level checks (com.netease.nrtc.base.ApiLevel), written from RtcEngineImpl.
package com.netease.nrtc.base;

import android.os.Build;

public final class ApiLevel {

    private ApiLevel() {
    }

    public static boolean atLeastJellyBean() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean atLeastJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= 17;
    }
}
