// Stand-in for the engine's missing key names of the device config (com.netease.nrtc.config.CompatKeys), written
// from the video and audio classes that read them through config.ConfigStore. The names are this stand-in's own;
// a config document sets them under "default".
package com.netease.nrtc.config;

public final class CompatKeys {

    public static final String RECORD_AUDIO_SOURCE = "record_audio_source";
    public static final String PLAYOUT_STREAM_TYPE = "playout_stream_type";
    public static final String AUDIO_MODE = "audio_mode";
    public static final String ENCODER_CODEC = "encoder_codec";
    public static final String DECODER_CODEC = "decoder_codec";
    public static final String HW_ENCODER = "hw_encoder";
    public static final String HW_DECODER = "hw_decoder";
    public static final String DECODER_EGL_CONTEXT = "decoder_egl_context";

    private CompatKeys() {
    }
}
