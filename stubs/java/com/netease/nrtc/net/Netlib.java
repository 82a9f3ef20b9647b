// Stand-in for the native network library's version query (com.netease.nrtc.net.Netlib). The number is this
// stand-in's own; RtcEngineImpl takes 39 and above as a peer with every feature (high profile video, key frames on
// demand, high quality audio).
package com.netease.nrtc.net;

public final class Netlib {

    private Netlib() {
    }

    public static int version() {
        return 40;
    }
}
