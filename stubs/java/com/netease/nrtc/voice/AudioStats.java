// Stand-in for the voice engine's device timing (com.netease.nrtc.voice.AudioStats); reset() clears it.
package com.netease.nrtc.voice;

public class AudioStats {
    public int collectInterval;
    public int playbackInterval;

    public void reset() {
        collectInterval = playbackInterval = 0;
    }
}
