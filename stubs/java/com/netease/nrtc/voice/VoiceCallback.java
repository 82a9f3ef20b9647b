// Stand-in for the voice engine's callback (com.netease.nrtc.voice.VoiceCallback), declared from its implementation
// RtcEngineImpl.
package com.netease.nrtc.voice;

import com.netease.nrtc.sdk.common.AudioFrame;

public interface VoiceCallback {

    void onAudioDeviceEvent(int event, String message);

    void onSpeakerReport(int count, long[] uids, int[] energies, int mixedEnergy);

    void onAudioMixingEvent(int event);

    void onAudioMixingProgress(AudioMixing mixing);

    boolean filterAudioFrame(AudioFrame frame);
}
