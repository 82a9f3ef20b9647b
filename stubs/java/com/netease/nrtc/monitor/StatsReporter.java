// Stand-in for the engine's feature-use reporter (com.netease.nrtc.monitor.StatsReporter), written from RtcEngineImpl:
// each feature the app uses is counted, and the last value set for it kept, for the function server. That server
// can't be had, so the counts stay in memory; the feature numbers are this stand-in's own.
package com.netease.nrtc.monitor;

import java.util.HashMap;
import java.util.Map;

public final class StatsReporter {

    public static final int AUDIO_AEC = 1;
    public static final int AUDIO_AGC = 2;
    public static final int AUDIO_DTX = 3;
    public static final int AUDIO_FRAME_FILTER = 4;
    public static final int AUDIO_HIGH_QUALITY = 5;
    public static final int AUDIO_MIXING = 6;
    public static final int AUDIO_NS = 7;
    public static final int AUDIO_RECORDING = 8;
    public static final int AV_RECORDING = 9;
    public static final int BACK_CAMERA_DEFAULT = 10;
    public static final int CAPTURE_ORIENTATION = 11;
    public static final int CHANNEL_PROFILE = 12;
    public static final int COMPAT_CONFIG = 13;
    public static final int CROP_RATIO = 14;
    public static final int EXTERNAL_AUDIO_DATA = 15;
    public static final int FEATURE_CALL_CONTROL = 16;
    public static final int FEATURE_KEEP_CALLING = 17;
    public static final int LOCAL_AUDIO_MUTED = 18;
    public static final int MICROPHONE_MUTE = 19;
    public static final int MIXING_PLAYBACK_VOLUME = 20;
    public static final int MIXING_SEEK = 21;
    public static final int MIXING_SEND_VOLUME = 22;
    public static final int MODE_SWITCH = 23;
    public static final int MUTE_ALL_REMOTE_AUDIO = 24;
    public static final int MUTE_LOCAL_AUDIO = 25;
    public static final int PLAY_CAPTURED_AUDIO = 26;
    public static final int PLAY_CAPTURED_VOLUME = 27;
    public static final int PREVIEW_MIRROR = 28;
    public static final int ROTATE_IN_RENDERING = 29;
    public static final int SERVER_AUDIO_RECORD = 30;
    public static final int SERVER_RECORD_MODE = 31;
    public static final int SERVER_VIDEO_RECORD = 32;
    public static final int SESSION_LIVE = 33;
    public static final int SESSION_MULTI = 34;
    public static final int SESSION_P2P = 35;
    public static final int SET_ROLE = 36;
    public static final int SNAPSHOT = 37;
    public static final int SPEAKERPHONE = 38;
    public static final int TRANSPORT_MIRROR = 39;
    public static final int VIDEO_DECODER_MODE = 40;
    public static final int VIDEO_ENCODER_MODE = 41;
    public static final int VIDEO_FRAME_FILTER = 42;
    public static final int VIDEO_FRAME_RATE = 43;
    public static final int VIDEO_MAX_BITRATE = 44;
    public static final int VIDEO_PREVIEW = 45;
    public static final int VIDEO_QUALITY = 46;
    public static final int VIDEO_QUALITY_STRATEGY = 47;

    private static final Map<Integer, Integer> COUNTS = new HashMap<>();
    private static final Map<Integer, Integer> VALUES = new HashMap<>();
    private static String serverUrl;

    private StatsReporter() {
    }

    public static synchronized void setServerUrl(String url) {
        serverUrl = url;
    }

    public static synchronized void report(int feature) {
        Integer n = COUNTS.get(feature);
        COUNTS.put(feature, n == null ? 1 : n + 1);
    }

    public static synchronized void reportValue(int feature, int value) {
        report(feature);
        VALUES.put(feature, value);
    }

    public static synchronized Integer valueOf(int feature) {
        return VALUES.get(feature);
    }

    public static synchronized int count(int feature) {
        Integer n = COUNTS.get(feature);
        return n == null ? 0 : n;
    }

    public static synchronized void reset() {
        COUNTS.clear();
        VALUES.clear();
    }
}
