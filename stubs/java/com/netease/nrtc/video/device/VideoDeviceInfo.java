// Stand-in for the engine's missing video device level (com.netease.nrtc.video.device.VideoDeviceInfo), written from
// VideoEngine.getDeviceLevel: the device's CPU level.
package com.netease.nrtc.video.device;

import com.netease.nrtc.utility.CpuInfo;

public final class VideoDeviceInfo {

    private VideoDeviceInfo() {
    }

    public static int getLevel() {
        return CpuInfo.getLevel();
    }
}
