// Stand-in for the native engine's build version query (com.netease.nrtc.utility.NativeVersion). The Java
// stand-ins of the native engines are built with the Java side, so they answer its version.
package com.netease.nrtc.utility;

import com.netease.nrtc.engine.rawapi.IRtcEngine;

public final class NativeVersion {

    private NativeVersion() {
    }

    public static int buildVersionCode() {
        return IRtcEngine.versionCode();
    }
}
