// Stand-in for the engine's audio effect switches (com.netease.nrtc.voice.config.AudioEffectConfig), written from
// RtcEngineImpl: echo cancelling, noise suppression and gain control each on or off and, when on, done by the SDK
// or by the platform first; the audio parameter a call logs in with; the send settings built from them.
package com.netease.nrtc.voice.config;

import com.netease.nrtc.voice.engine.AudioConfigTable;
import com.netease.nrtc.voice.send.VoiceSendParams;

public final class AudioEffectConfig {

    private static volatile boolean aecEnabled = true;
    private static volatile boolean nsEnabled = true;
    private static volatile boolean agcEnabled = true;
    private static volatile boolean aecSdkPriority = true;
    private static volatile boolean nsSdkPriority = true;
    private static volatile boolean agcSdkPriority = true;

    private AudioEffectConfig() {
    }

    public static boolean isAecEnabled() { return aecEnabled; }
    public static void setAecEnabled(boolean v) { aecEnabled = v; }
    public static boolean isAecSdkPriority() { return aecSdkPriority; }
    public static void setAecSdkPriority(boolean v) { aecSdkPriority = v; }
    public static boolean isNsEnabled() { return nsEnabled; }
    public static void setNsEnabled(boolean v) { nsEnabled = v; }
    public static boolean isNsSdkPriority() { return nsSdkPriority; }
    public static void setNsSdkPriority(boolean v) { nsSdkPriority = v; }
    public static boolean isAgcEnabled() { return agcEnabled; }
    public static void setAgcEnabled(boolean v) { agcEnabled = v; }
    public static boolean isAgcSdkPriority() { return agcSdkPriority; }
    public static void setAgcSdkPriority(boolean v) { agcSdkPriority = v; }

    /** The audio codec a call logs in with. */
    public static int getAudioParameter(boolean multiMode) {
        return AudioConfigTable.qualityFor(multiMode);
    }

    public static VoiceSendParams buildSendParams(int profile, int aecDelay, int startBitrate, boolean highQuality,
                                                  boolean highQualitySend, boolean dtx, boolean fec) {
        VoiceSendParams p = new VoiceSendParams();
        p.profile = profile;
        p.aecDelay = aecDelay;
        p.startBitrate = startBitrate;
        p.highQuality = highQuality;
        p.highQualitySend = highQualitySend;
        p.dtx = dtx;
        p.fec = fec;
        p.aec = aecEnabled;
        p.ns = nsEnabled;
        p.agc = agcEnabled;
        return p;
    }
}
