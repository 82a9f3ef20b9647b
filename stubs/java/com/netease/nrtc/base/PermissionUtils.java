// Stand-in for the engine's missing permission helper (com.netease.nrtc.base.PermissionUtils), written from its
// caller AudioRecordSource: asks the context whether the permission is granted.
package com.netease.nrtc.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasRecordAudioPermission(Context context) {
        return context != null && context.checkPermission(Manifest.permission.RECORD_AUDIO,
                android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
