// Stand-in for the engine's missing capture effect settings (com.netease.nrtc.voice.device.AudioDeviceConfig),
// written from AudioRecordSource: the platform echo canceller and noise suppressor are used where the device has them.
package com.netease.nrtc.voice.device;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

public final class AudioDeviceConfig {

    private AudioDeviceConfig() {
    }

    public static boolean isAecEnabled() {
        try {
            return AcousticEchoCanceler.isAvailable();
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }

    public static boolean isNsEnabled() {
        try {
            return NoiseSuppressor.isAvailable();
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }
}
