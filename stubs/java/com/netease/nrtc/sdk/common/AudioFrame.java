// Stand-in for the engine's public audio frame (com.netease.nrtc.sdk.common.AudioFrame) that the audio frame filter
// gets: 16-bit PCM.
package com.netease.nrtc.sdk.common;

public class AudioFrame {
    public byte[] data;
    public int samplesPerChannel;
    public int channels;
    public int sampleRate;
}
