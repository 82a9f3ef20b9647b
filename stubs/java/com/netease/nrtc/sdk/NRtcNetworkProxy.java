// Stand-in for the engine's missing proxy settings holder (com.netease.nrtc.sdk.NRtcNetworkProxy), with the fields
// HttpUtil reads.
package com.netease.nrtc.sdk;

public class NRtcNetworkProxy {

    public String host;
    public int port;
    public String userName;
    public String userPassword;
}
