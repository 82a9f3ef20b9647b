// Stand-in for the voice engine's signal energies (com.netease.nrtc.voice.AudioHandlerStats); reset() clears them.
package com.netease.nrtc.voice;

public class AudioHandlerStats {
    public int maxCapturedEnergy;
    public int maxSentEnergy;
    public int maxPlayoutEnergy;

    public void reset() {
        maxCapturedEnergy = maxSentEnergy = maxPlayoutEnergy = 0;
    }
}
