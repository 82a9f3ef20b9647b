// Stand-in for the engine's public network quality figures (com.netease.nrtc.sdk.common.statistics.NetStats).
package com.netease.nrtc.sdk.common.statistics;

public class NetStats {
    public int rtt;
    public int audioLostRate;
    public int videoLostRate;
}
