// Stand-in for the engine's missing capture data sink (com.netease.nrtc.voice.device.record.AudioDataCallback),
// written from AudioRecordSource: one 10 ms PCM buffer per call.
package com.netease.nrtc.voice.device.record;

public interface AudioDataCallback {

    void onAudioData(byte[] data, int size, int sampleRate, int channels, long timestampMs);
}
