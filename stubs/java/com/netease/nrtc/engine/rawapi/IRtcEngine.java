// Stand-in for the engine's missing public engine base (com.netease.nrtc.engine.rawapi.IRtcEngine). Only its
// version statics are called by the classes built so far (CompatConfigLoader stamps its cache with versionCode,
// DeviceInfoStatistics reports versionName); the call API that RtcEngineImpl overrides is not declared yet.
// The version numbers are this stand-in's own.
package com.netease.nrtc.engine.rawapi;

public abstract class IRtcEngine {

    private static final int VERSION_CODE = 1011;

    public static int versionCode() {
        return VERSION_CODE;
    }

    /** The version code written as major.minor.patch, e.g. 1011 gives "1.0.11". */
    public static String versionName() {
        return (VERSION_CODE / 1000) + "." + (VERSION_CODE / 100 % 10) + "." + (VERSION_CODE % 100);
    }
}
