// Stand-in for the native network engine's counters of one transport (the primary or the secondary tunnel), which
// RtcEngineImpl passes on to the session statistics without naming their type: the transport counters that the
// statistics report (retransmission delays, out-of-order packets, skipped frames).
package com.netease.nrtc.net;

public class TransportStat {
    public int arqDelayHistogram;
    public int incomingSeqHistogram;
    public int skipNum;
}
