// Stand-in for the engine's bitrate range (com.netease.nrtc.utility.bitrate.BitrateRange), in bps.
package com.netease.nrtc.utility.bitrate;

public class BitrateRange {
    public static int startBitrate = 300_000;
    public int minBitrate;
    public int maxBitrate;

    public BitrateRange(int minBitrate, int maxBitrate) {
        this.minBitrate = minBitrate;
        this.maxBitrate = maxBitrate;
    }
}
