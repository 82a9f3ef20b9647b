// Stand-in for the engine's missing session config holder (com.netease.nrtc.engine.rawapi.RtcConfig), with the
// fields that the two RtcConfigParsers set and RtcEngineImpl reads.
package com.netease.nrtc.engine.rawapi;

import java.util.List;

public class RtcConfig {

    public long userId;
    public int userType;
    public int peerUserType;
    public int encrypt_type;
    public com.netease.nrtc.sdk.NRtcNetworkProxy networkProxy;

    public int appKeyChannel;
    public long channel;
    public byte[] encryptToken;
    public String roomServerToken;
    public List<List<String>> turn;
    public List<String> proxy;
    public boolean grayReleased;
    public boolean p2p;
    public boolean dTunnel;
    public boolean gpl;
    public int limitVideoQuality;
}
