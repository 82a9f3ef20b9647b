// Stand-in for the engine's missing per-user voice receive statistics (com.netease.nrtc.engine.rawapi.VoiceRxStatistics),
// with the fields SessionStatistics.updateVoiceRx and
// RtcEngineImpl (the session totals handed to the network engine at leave) read.
package com.netease.nrtc.engine.rawapi;

public class VoiceRxStatistics {

    public int gapPacketCountPeriod;
    public int normalPacketCountPeriod;
    public int plcPacketCountPeriod;
    public int jbNormal;
    public int jbPlc;
    public int jbBlank;
    public int jbDelay;
    public int freezeSessionRate;
    public int gapPacketCount;
    public int outOfDatePacketCount;
}
