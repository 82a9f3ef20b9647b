// Stand-in for the engine's public session statistics (com.netease.nrtc.sdk.common.statistics.SessionStats).
// sessionState: 0 a sample during the call, 1 the call was left, 2 a sample while not joined.
package com.netease.nrtc.sdk.common.statistics;

public class SessionStats {
    public int sessionState;
    public long duration;
    public long txAudioBytes;
    public long txVideoBytes;
    public long rxAudioBytes;
    public long rxVideoBytes;
    public long txVideoEncodedBitrate;
}
