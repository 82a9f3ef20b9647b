// Stand-in for the engine's live stream layout setting (com.netease.nrtc.engine.rawapi.RtcLiveCompositingLayout).
package com.netease.nrtc.engine.rawapi;

public class RtcLiveCompositingLayout {
    public int mode;
    public String extraInfo;
}
