// Stand-in for the native network engine's receive statistics of one user (com.netease.nrtc.net.NetRxStats).
package com.netease.nrtc.net;

public class NetRxStats {
    public long audioRcvBytes;
    public long videoRcvBytes;
    public int audioLossRate;
    public int videoLossRate;
    public int audioArqDelay;
    public int videoArqDelay;
    public int audioRetransmitFailedCount;
    public int videoRetransmitFailedCount;
    public int[] networkReorderDistribution;
    public int videoFrameKMin;
    public int videoFrameNetDelayMax;
    public int videoFrameNetDelayMin;
    public int videoFrameRecoverRatio;
    public int videoIFrameBeforRecoverSuccessMax;
    public int videoNotRecoverGapMax;
    public long videoRedundancyRate;
}
