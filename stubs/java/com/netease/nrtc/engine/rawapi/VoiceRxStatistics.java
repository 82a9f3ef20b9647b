// Stand-in for the engine's missing per-user voice receive statistics (com.netease.nrtc.engine.rawapi.VoiceRxStatistics),
// with the fields SessionStatistics.updateVoiceRx reads.
package com.netease.nrtc.engine.rawapi;

public class VoiceRxStatistics {

    public int gapPacketCountPeriod;
    public int normalPacketCountPeriod;
    public int plcPacketCountPeriod;
    public int jbNormal;
    public int jbPlc;
    public int jbBlank;
    public int jbDelay;
}
