// Stand-in for the native network engine's video jitter statistics of one user (com.netease.nrtc.net.VideoJitterStats).
package com.netease.nrtc.net;

public class VideoJitterStats {
    public long maxDecodeInterval;
    public int videoRenderDiffTimeOverHighLevelRation;
    public int videoRenderDiffTimeOverLowLevelRation;
}
