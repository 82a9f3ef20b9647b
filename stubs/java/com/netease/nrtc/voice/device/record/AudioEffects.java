// Stand-in for the engine's missing platform capture effects (com.netease.nrtc.voice.device.record.AudioEffects),
// written from AudioRecordSource: attaches the platform echo canceller, noise suppressor and gain control to a
// recording session when they are switched on and the device has them.
package com.netease.nrtc.voice.device.record;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import com.netease.nrtc.base.Trace;

import java.util.ArrayList;
import java.util.List;

public class AudioEffects {

    private boolean aec;
    private boolean ns;
    private boolean agc;
    private final List<AudioEffect> effects = new ArrayList<>();

    public static AudioEffects create() {
        return new AudioEffects();
    }

    public void setAecEnabled(boolean enabled) {
        aec = enabled;
    }

    public void setNsEnabled(boolean enabled) {
        ns = enabled;
    }

    public void setAgcEnabled(boolean enabled) {
        agc = enabled;
    }

    public void enable(int audioSessionId) {
        release();
        try {
            if (aec && AcousticEchoCanceler.isAvailable()) {
                add(AcousticEchoCanceler.create(audioSessionId));
            }
            if (ns && NoiseSuppressor.isAvailable()) {
                add(NoiseSuppressor.create(audioSessionId));
            }
            if (agc && AutomaticGainControl.isAvailable()) {
                add(AutomaticGainControl.create(audioSessionId));
            }
        } catch (RuntimeException | LinkageError e) {
            Trace.warn("AudioEffects", "effects unavailable: " + e.getMessage());
        }
    }

    public void release() {
        for (AudioEffect effect : effects) {
            effect.release();
        }
        effects.clear();
    }

    private void add(AudioEffect effect) {
        if (effect != null) {
            effect.setEnabled(true);
            effects.add(effect);
        }
    }
}
