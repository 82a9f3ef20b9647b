// Stand-in for the voice engine's signal energies (com.netease.nrtc.voice.AudioHandlerStats); a() clears them.
package com.netease.nrtc.voice;

public class AudioHandlerStats {
    public int maxCapturedEnergy;
    public int maxSentEnergy;
    public int maxPlayoutEnergy;

    public void a() {
        maxCapturedEnergy = maxSentEnergy = maxPlayoutEnergy = 0;
    }
}
