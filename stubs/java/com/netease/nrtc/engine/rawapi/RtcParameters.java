// Stand-in for the engine's parameter set (com.netease.nrtc.engine.rawapi.RtcParameters), written from RtcEngineImpl:
// string-keyed values, and the key table the engine checks before it applies or reads a key. The keys are the ones
// RtcEngineImpl handles; a key is writable when it sets it, readable when it reports it, settable during a call when
// it applies it to a running call, and protected (privileged apps only) when it switches the SDK itself.
package com.netease.nrtc.engine.rawapi;

import com.netease.nrtc.base.annotation.Privilege;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RtcParameters {

    private static final int READ = 1;
    private static final int WRITE = 2;
    private static final int RUNTIME = 4;

    private static final Map<String, Integer> KEYS = new LinkedHashMap<>();
    private static final Set<String> PROTECTED = new HashSet<>(Arrays.asList(
            "key_sdk_enable_gpl", "key_sdk_feature_statistics", "key_os_category"));

    static {
        for (String k : new String[]{"key_video_encoder_mode", "key_video_decoder_mode", "key_video_quality",
                "key_video_rotate_in_rending", "key_audio_mute_local_stream", "key_video_mute_local_stream",
                "key_session_multi_mode_user_role", "key_video_max_bitrate", "key_audio_effect_acoustic_echo_canceler",
                "key_audio_effect_noise_suppressor", "key_audio_effect_automatic_gain_control",
                "key_device_default_rotation", "key_device_rotation_fixed_offset", "key_session_live_url",
                "key_video_frame_rate", "key_video_frame_filter", "key_video_frame_filter_format",
                "key_audio_frame_filter", "key_audio_report_speaker", "key_video_capture_orientation",
                "key_video_fixed_crop_ratio", "key_video_local_preview_mirror", "key_video_transport_mirror"}) {
            KEYS.put(k, READ | WRITE | RUNTIME);
        }
        for (String k : new String[]{"key_server_audio_record", "key_server_video_record", "key_server_record_speaker",
                "key_server_record_mode", "key_audio_call_proximity", "key_video_default_front_camera",
                "key_session_multi_mode", "key_video_fps_reported", "key_session_live_mode",
                "key_session_live_compositing_layout", "key_os_category", "key_audio_high_quality",
                "key_audio_dtx_enable", "key_server_live_record", "key_audio_external_capture", "key_sdk_enable_gpl"}) {
            KEYS.put(k, READ | WRITE);
        }
        for (String k : new String[]{"key_compatibility_config_server", "key_compatibility_config_local",
                "key_audio_adjust_playback_signal_volume", "key_sdk_feature_statistics"}) {
            KEYS.put(k, WRITE | RUNTIME);
        }
        for (String k : new String[]{"key_video_supported_hw_encoder", "key_video_supported_hw_decoder"}) {
            KEYS.put(k, READ);
        }
    }

    private final Map<String, Object> values = new HashMap<>();

    private static boolean has(String key, int flag) {
        Integer flags = KEYS.get(key);
        return flags != null && (flags & flag) != 0;
    }

    /** Whether an app of the given privilege may use the key (a privileged app may use every known key). */
    public static boolean checkPrivilege(String key, Privilege privilege) {
        return KEYS.containsKey(key) && (privilege == Privilege.PROTECTED || !PROTECTED.contains(key));
    }

    public static boolean writeSupported(String key) {
        return has(key, WRITE);
    }

    public static boolean runtimeSupported(String key) {
        return has(key, RUNTIME);
    }

    public static Set<String> getReadableKeys(Privilege privilege) {
        return getReadableKeys(KEYS.keySet(), privilege);
    }

    public static Set<String> getReadableKeys(Set<String> keys, Privilege privilege) {
        Set<String> readable = new LinkedHashSet<>();
        for (String key : keys) {
            if (has(key, READ) && checkPrivilege(key, privilege)) {
                readable.add(key);
            }
        }
        return readable;
    }

    public synchronized void setObject(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object getObject(String key) {
        return values.get(key);
    }

    public synchronized void removeParameters(String key) {
        values.remove(key);
    }

    public synchronized Set<String> keys() {
        return new LinkedHashSet<>(values.keySet());
    }
}
