// Stand-in for the engine's audio routing (com.netease.nrtc.voice.device.compat.AudioDeviceManager), written from
// RtcEngineImpl over the platform's AudioManager: route 0 is the speaker, 2 the earpiece (or a wired headset);
// while started, a route change is told to the listener with the routes available. The proximity switch is kept.
package com.netease.nrtc.voice.device.compat;

import android.content.Context;
import android.media.AudioManager;

import java.util.HashSet;
import java.util.Set;

public class AudioDeviceManager {

    public interface Listener {
        void onAudioDeviceChanged(int route, Set<Integer> available);
    }

    public static final int ROUTE_SPEAKER = 0;
    public static final int ROUTE_EARPIECE = 2;

    private final AudioManager audioManager;
    private Listener listener;
    private int route = ROUTE_SPEAKER;
    private boolean proximity;
    private boolean started;

    private AudioDeviceManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioDeviceManager create(Context context) {
        return new AudioDeviceManager(context);
    }

    public void start(int route, boolean highQuality, Listener listener) {
        synchronized (this) {
            this.listener = listener;
            started = true;
            if (audioManager != null) {
                audioManager.setMode(highQuality ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
            }
        }
        setAudioRoute(route);
    }

    public synchronized void stop() {
        started = false;
        listener = null;
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    public void setAudioRoute(int route) {
        Listener l;
        synchronized (this) {
            this.route = route;
            if (audioManager != null) {
                audioManager.setSpeakerphoneOn(route == ROUTE_SPEAKER);
            }
            l = started ? listener : null;
        }
        if (l != null) {
            Set<Integer> available = new HashSet<>();
            available.add(ROUTE_SPEAKER);
            available.add(ROUTE_EARPIECE);
            l.onAudioDeviceChanged(route, available);
        }
    }

    public synchronized int getAudioRoute() {
        return route;
    }

    public synchronized void setProximityEnabled(boolean enabled) {
        proximity = enabled;
    }
}
