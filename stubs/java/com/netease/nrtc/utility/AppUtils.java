// Stand-in for the engine's app facts (com.netease.nrtc.utility.AppUtils), written from RtcEngineImpl: whether the
// app is debuggable, whether the engine's debug switch is on, and whether the app is privileged (may set protected
// parameters). The switches come from the app's meta-data ("com.netease.nrtc.debug", "com.netease.nrtc.privileged").
package com.netease.nrtc.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class AppUtils {

    private static volatile boolean debugEnabled;
    private static volatile boolean privileged;
    private static volatile long sequence;

    private AppUtils() {
    }

    public static void loadSettings(Context context) {
        Bundle meta = metaData(context);
        debugEnabled = meta != null && meta.getBoolean("com.netease.nrtc.debug", false);
        privileged = meta != null && meta.getBoolean("com.netease.nrtc.privileged", false);
    }

    /** The engine's start count on this device, kept in its preferences. */
    public static void loadSequence(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("nrtc_sequence", Context.MODE_PRIVATE);
        sequence = prefs.getLong("sequence", 0) + 1;
        prefs.edit().putLong("sequence", sequence).apply();
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isDebuggable(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isPrivileged(Context context) {
        return privileged;
    }

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }
}
