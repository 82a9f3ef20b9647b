// Stand-in for the engine's missing proxy settings holder (com.netease.nrtc.sdk.NRtcNetworkProxy), with the fields
// HttpUtil and RtcEngineImpl read.
package com.netease.nrtc.sdk;

public class NRtcNetworkProxy {

    public String scheme;
    public String host;
    public int port;
    public String userName;
    public String userPassword;
}
