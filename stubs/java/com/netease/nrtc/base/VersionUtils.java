// Stand-in for the engine's missing API-level helper (com.netease.nrtc.base.VersionUtils), written from its caller
// AudioRecordSource.
package com.netease.nrtc.base;

import android.os.Build;

public final class VersionUtils {

    private VersionUtils() {
    }

    public static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAtLeastN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
