// Stand-in for the native network engine's login result struct (com.netease.nrtc.net.auth_result).
package com.netease.nrtc.net;

public class auth_result {
    public int code;
    public String publicIp;
    public boolean audioQualityLegal;
    public String audioFileName;
    public String videoFileName;

    @Override
    public String toString() {
        return "auth_result{code=" + code + ", publicIp=" + publicIp + "}";
    }
}
