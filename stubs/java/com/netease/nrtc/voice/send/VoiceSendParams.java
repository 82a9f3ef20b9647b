// Stand-in for the voice engine's send settings (com.netease.nrtc.voice.send.VoiceSendParams), built by AudioEffectConfig.
package com.netease.nrtc.voice.send;

public class VoiceSendParams {
    public int profile;
    public int aecDelay;
    public int startBitrate;
    public boolean highQuality;
    public boolean highQualitySend;
    public boolean dtx;
    public boolean fec;
    public boolean aec;
    public boolean ns;
    public boolean agc;
}
