// Stand-in for the native network engine's session facts (com.netease.nrtc.net.NetSessionInfo).
package com.netease.nrtc.net;

public class NetSessionInfo {
    public String turnIp;
    public String proxyIp;
}
