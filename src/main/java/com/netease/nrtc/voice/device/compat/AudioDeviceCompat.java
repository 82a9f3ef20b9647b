/*
 * Chooses the Android capture source, playout stream type and audio mode. Each method starts from
 * a default picked by EngineGlobals.networkType: the value 1 gives the plain media setting and any
 * other value gives the voice-communication one. If ConfigStore holds the matching compat key, the
 * stored integer replaces the default and the override is logged. The methods share no state, so
 * they can be called in any order.
 */
package com.netease.nrtc.voice.device.compat;

import android.media.AudioManager;
import android.media.MediaRecorder;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.config.CompatKeys;
import com.netease.nrtc.config.ConfigStore;
import com.netease.nrtc.engine.core.EngineGlobals;

public class AudioDeviceCompat {

    public static int getRecordSource() {
        int source = EngineGlobals.networkType == 1 ?
                MediaRecorder.AudioSource.DEFAULT : MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        // An override is returned as stored and always wins over the network-based default.
        if (ConfigStore.contains(CompatKeys.RECORD_AUDIO_SOURCE)) {
            source = ConfigStore.getInt(CompatKeys.RECORD_AUDIO_SOURCE, source);
            Trace.info("AudioDeviceCompat", "record audio source compat: " + source);
        }
        return source;
    }

    public static int getPlayoutStreamType() {
        int streamType = EngineGlobals.networkType == 1 ?
                AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
        if (ConfigStore.contains(CompatKeys.PLAYOUT_STREAM_TYPE)) {
            streamType = ConfigStore.getInt(CompatKeys.PLAYOUT_STREAM_TYPE, streamType);
            Trace.info("AudioDeviceCompat", "playout stream type compat: " + streamType);
        }
        return streamType;
    }

    public static int getAudioMode() {
        int mode = EngineGlobals.networkType == 1 ?
                AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION;
        if (ConfigStore.contains(CompatKeys.AUDIO_MODE)) {
            mode = ConfigStore.getInt(CompatKeys.AUDIO_MODE, mode);
            Trace.info("AudioDeviceCompat", "audio mode compat: " + mode);
        }
        return mode;
    }
}
