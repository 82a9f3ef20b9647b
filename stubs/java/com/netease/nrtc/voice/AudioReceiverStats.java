// Stand-in for the voice engine's receive figures of one user (com.netease.nrtc.voice.AudioReceiverStats); reset() clears them.
package com.netease.nrtc.voice;

public class AudioReceiverStats {
    public long receivedBytes;
    public int receivedFrames;

    public void reset() {
        receivedBytes = 0;
        receivedFrames = 0;
    }
}
