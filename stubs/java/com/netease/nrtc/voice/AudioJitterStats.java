// Stand-in for the voice engine's jitter buffer figures of one user (com.netease.nrtc.voice.AudioJitterStats); reset() clears them.
package com.netease.nrtc.voice;

public class AudioJitterStats {
    public int delay;
    public int frames;

    public void reset() {
        delay = frames = 0;
    }
}
