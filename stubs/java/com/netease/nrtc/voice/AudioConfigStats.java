// Stand-in for the voice engine's audio processing settings (com.netease.nrtc.voice.AudioConfigStats); reset() clears them.
package com.netease.nrtc.voice;

public class AudioConfigStats {
    public int jitterType;
    public int apmAecType;
    public int apmAecDelay;
    public int apmAecNonlinear;
    public int apmAecCompressLevel;
    public int apmNsType;
    public int apmNsLevel;
    public int apmAgcType;

    public void reset() {
        jitterType = apmAecType = apmAecDelay = apmAecNonlinear = apmAecCompressLevel = apmNsType = apmNsLevel = apmAgcType = 0;
    }
}
