// Stand-in for the voice engine's device timing (com.netease.nrtc.voice.AudioStats); a() clears it.
package com.netease.nrtc.voice;

public class AudioStats {
    public int collectInterval;
    public int playbackInterval;

    public void a() {
        collectInterval = playbackInterval = 0;
    }
}
