// Stand-in for the native network engine's send statistics (com.netease.nrtc.net.NetTxStats).
package com.netease.nrtc.net;

public class NetTxStats {
    public int rtt;
    public int jitter;
    public int audioLostRate;
    public int videoLostRate;
    public int audioSendBitrateKbps;
    public int videoSendBitrateKbps;
    public int uplinkBandwidthKbps;
    public long paddingSendBitrateKbps;
    public long videoDelayNewBitrate;
    public long videoRttAndLostNewBitrate;
    public int videoRedundancyRate;
    public int videoFrameKMin;
    public int videoDropFrameNum;
    public int videoIFrameNum;
    public int aRedRate;
    public int videoLongJumpFlag;
    public int otherVersion;
    public int bweNetDelayMax;
    public int bweNetDelayMin;
    public int bweThresholdAdjustMax;
    public int bweThresholdAdjustMin;
    public int videoIFrameK;
    public int videoIFrameN;
    public int videoPFrameK;
    public int videoPFrameN;
    public int audioK;
    public int audioN;
    public int[] lostDistribution;
    public int videoTotalPtks;
    public int videoArqPkts;
    public int videoMaxRespondPkts;
    public int audioTotalPtks;
    public int audioArqPkts;
    public int audioMaxRespondPkts;
}
