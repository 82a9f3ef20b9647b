// Stand-in for the engine's public statistics of one user's part in a call (com.netease.nrtc.sdk.common.statistics.RtcStats).
package com.netease.nrtc.sdk.common.statistics;

public class RtcStats {
    public long uid;
    public long rxAudioBytes;
    public long rxVideoBytes;
}
