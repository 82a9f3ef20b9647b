/*
 * Works out a call's audio and video codec settings from device hardware, app-key limits and
 * server parameters. applyAppConfig runs first and stores the audio quality, the default video
 * level, the app-key cap and the initial encode resolution. applyRtcParameter then records the
 * server codec indices and resolution ceiling, and lowers the encode resolution to fit them.
 * Encode and decode configs come from computeResolution, which clamps the hardware-recommended
 * level, maps it by the requested quality and looks the result up in CapabilityTable.
 */
package com.netease.nrtc.engine.core;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.net.rtc_parameter;
import com.netease.nrtc.video.engine.CapabilityTable;
import com.netease.nrtc.video.engine.HardwareCodecSelector;
import com.netease.nrtc.video.engine.VideoCapability;
import com.netease.nrtc.voice.engine.AudioConfigTable;

/**
 * 编解码限制模块
 */
class ResolutionLimiter {

    // 最大分辨率限制
    private int maxEncodeResolution;

    // 本端编码分辨率
    private int encodeResolution;

    private int videoCodecIndex;

    private int audioCodecIndex;

    private int audioQuality;
    private int videoQualityLevel;
    /**
     * Both resolution caps start at 11 and act as upper bounds in computeResolution. They keep
     * that value until applyAppConfig or applyRtcParameter replaces them.
     */
    private int maxResolutionByAppKey = 11;
    private boolean multiModeEnabled;
    /**
     * Server ceiling. applyRtcParameter sets it outright from rtc_parameter.video_resolution.
     */
    private int videoMaxEncodeResolution = 11;

    ResolutionLimiter() {
    }

    /**
     * Stores the computed level as encodeResolution. Every encode or decode lookup made through
     * here therefore changes the value that getDecodeConfig reuses when multi mode is on.
     */
    private VideoCapability resolveEncodeConfig(int videoQuality,
            boolean multiMode) {
        encodeResolution = computeResolution(videoQuality, multiMode);
        return CapabilityTable.getCapability(encodeResolution);
    }

    /**
     * Chains a quality mapping and two narrowing steps. Example: a hardware level mapped by
     * quality to 9, a server cap of 7 and an app-key cap of 11 give min(9,7)=7, then min(7,11)=7.
     */
    private int computeResolution(int videoQuality,
            boolean multiMode) {

        // 根据硬件获取对应的编码分辨率
        int resolution = HardwareCodecSelector.getRecommendedLevel(
                EngineGlobals.appContext, multiMode);
        Trace.info("AVLimit", "limit: multiMode -> " + multiMode
                + ", resolution -> " + resolution);

        resolution = HardwareCodecSelector.mapCodecLevel(videoQuality,
                resolution);
        Trace.info("AVLimit", "limit: videoQuality -> " + videoQuality
                + ", resolution -> " + resolution);

        // 根据服务器下发的参数限定分辨率
        resolution = Math.min(resolution, videoMaxEncodeResolution);
        Trace.info("AVLimit",
                "limit: videoMaxEncodeResolution -> " + videoMaxEncodeResolution
                        + ", resolution -> " + resolution);

        // 根据AppKey限定分辨率
        resolution = Math.min(resolution, maxResolutionByAppKey);
        Trace.info("AVLimit", "limit: videoMaxResolutionByAppKey -> "
                + maxResolutionByAppKey + ", resolution -> " + resolution);

        return resolution;
    }

    /**
     * The audio profile comes from the server-supplied audio codec index. Before applyRtcParameter
     * runs, it uses index 0.
     */
    int getAudioProfile() {
        return AudioConfigTable.profileForCodec(audioCodecIndex);
    }

    VideoCapability getEncodeConfig(int videoQuality,
            boolean multiMode) {
        return resolveEncodeConfig(videoQuality, multiMode);
    }

    /**
     * The multiModeEnabled parameter shadows the field. When it is true, the current
     * encodeResolution is reused without recomputing. Otherwise the lookup also overwrites
     * encodeResolution.
     */
    VideoCapability getDecodeConfig(boolean multiModeEnabled,
            int videoQuality, boolean multiMode) {
        if (multiModeEnabled) {
            // 已开启时沿用本端当前的编码分辨率
            return CapabilityTable.getCapability(encodeResolution);
        } else {
            // 解码配置根据本端的参数来
            return resolveEncodeConfig(videoQuality, multiMode);
        }
    }

    /**
     * The app-key cap is updated before computeResolution runs, so the initial encode resolution
     * already respects it. maxEncodeResolution is the larger of the fallback level and that encode
     * resolution, so it is never below either. The multi-mode flag is cleared until
     * applyRtcParameter sets it again.
     */
    void applyAppConfig(int videoQuality, boolean multiMode,
            RtcConfig rtcConfig) {
        // 获取音频配置
        audioQuality = AudioConfigTable.qualityFor(multiMode);

        // 获取本端默认的视频编码配置
        videoQualityLevel = HardwareCodecSelector
                .defaultLevelFor(multiMode);

        // 获取AppKey允许的最大分辨率
        maxResolutionByAppKey = HardwareCodecSelector.mapCodecLevel(
                rtcConfig.limitVideoQuality, maxResolutionByAppKey);
        Trace.info("AVLimit",
                "AppKey limitVideoQuality -> " + rtcConfig.limitVideoQuality
                        + ", videoMaxResolutionByAppKey -> "
                        + maxResolutionByAppKey);

        // 获取发送分辨率
        encodeResolution = computeResolution(videoQuality, multiMode);

        // 获取最大分辨率
        maxEncodeResolution = Math.max(
                HardwareCodecSelector.getFallbackLevel(multiMode),
                encodeResolution);

        // 重置多人模式标志
        multiModeEnabled = false;
    }

    /**
     * Server parameters replace the server ceiling outright, but encodeResolution is only lowered
     * by the two caps, never raised. Example: encode 9, server 6 and app key 11 give 6. The flag
     * passed here is what getCodecProfile and isMultiModeEnabled later report.
     */
    void applyRtcParameter(rtc_parameter rtcParameter,
            boolean multiModeEnabled) {
        audioCodecIndex = rtcParameter.audio_parameter;
        Trace.info("AVLimit", "audio codec index -> " + audioCodecIndex);

        videoCodecIndex = rtcParameter.video_parameter;
        Trace.info("AVLimit", "video codec index -> " + videoCodecIndex);

        Trace.info("AVLimit", "video other decode resolution index -> "
                + rtcParameter.video_resolution);
        videoMaxEncodeResolution = rtcParameter.video_resolution;

        encodeResolution = Math
                .min(encodeResolution, videoMaxEncodeResolution);
        encodeResolution = Math.min(encodeResolution, maxResolutionByAppKey);

        Trace.info("AVLimit",
                "video encode resolution index -> " + encodeResolution);
        this.multiModeEnabled = multiModeEnabled;
    }

    /**
     * Set only in applyAppConfig. applyRtcParameter leaves it unchanged.
     */
    int getMaxEncodeResolution() {
        return maxEncodeResolution;
    }

    int getAudioQuality() {
        return audioQuality;
    }

    int getVideoQualityLevel() {
        return videoQualityLevel;
    }

    /**
     * Behaves like getEncodeConfig: it recomputes and stores encodeResolution.
     */
    VideoCapability getDecodeConfigFor(int videoQuality,
            boolean multiMode) {
        return resolveEncodeConfig(videoQuality, multiMode);
    }

    int getVideoCodecIndex() {
        return videoCodecIndex;
    }

    // the flag applyRtcParameter keeps is the one the engine passes as "video uses the high profile"
    int getCodecProfile() {
        return multiModeEnabled ? 1 : 0;
    }

    boolean isMultiModeEnabled() {
        return multiModeEnabled;
    }
}
