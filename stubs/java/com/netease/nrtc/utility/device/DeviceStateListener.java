// Stand-in for the engine's device state listener (com.netease.nrtc.utility.device.DeviceStateListener), declared
// from its implementation RtcEngineImpl.
package com.netease.nrtc.utility.device;

public interface DeviceStateListener {

    /** The connection class (DeviceInfo.NET_*) changed; 70 when it could not be told. */
    void onConnectionTypeChanged(int type);

    void onPublicIpChange(String ip, boolean force);
}
