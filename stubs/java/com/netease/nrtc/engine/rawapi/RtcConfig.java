// Stand-in for the engine's missing session config holder (com.netease.nrtc.engine.rawapi.RtcConfig), with the
// fields that the two RtcConfigParsers set.
package com.netease.nrtc.engine.rawapi;

import java.util.List;

public class RtcConfig {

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
