// Stand-in for the engine's missing permission helper (com.netease.nrtc.base.PermissionUtils), written from its
// callers (AudioRecordSource, RtcEngineImpl): asks the context whether the permission is granted.
package com.netease.nrtc.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasRecordAudioPermission(Context context) {
        return granted(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasCameraPermission(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    public static boolean hasStoragePermission(Context context) {
        return granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The Wi-Fi and wake locks need both permissions. */
    public static boolean hasLockPermissions(Context context) {
        return granted(context, Manifest.permission.WAKE_LOCK) && granted(context, Manifest.permission.ACCESS_WIFI_STATE);
    }

    private static boolean granted(Context context, String permission) {
        return context != null && context.checkPermission(permission,
                android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
