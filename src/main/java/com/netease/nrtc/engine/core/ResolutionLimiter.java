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
    private int maxResolutionByAppKey = 11;
    private boolean multiModeEnabled;
    private int videoMaxEncodeResolution = 11;

    ResolutionLimiter() {
    }

    private VideoCapability resolveEncodeConfig(int paramVideoQuality,
            boolean paramMultiMode) {
        encodeResolution = computeResolution(paramVideoQuality, paramMultiMode);
        return CapabilityTable.getCapability(encodeResolution);
    }

    private int computeResolution(int paramVideoQuality,
            boolean paramMultiMode) {

        // 根据硬件获取对应的编码分辨率
        int resolution = HardwareCodecSelector.getRecommendedLevel(
                EngineGlobals.appContext, paramMultiMode);
        Trace.info("AVLimit", "limit: paramMultiMode -> " + paramMultiMode
                + ", resolution -> " + resolution);

        resolution = HardwareCodecSelector.mapCodecLevel(paramVideoQuality,
                resolution);
        Trace.info("AVLimit", "limit: paramVideoQuality -> " + paramVideoQuality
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

    int getAudioProfile() {
        return AudioConfigTable.profileForCodec(audioCodecIndex);
    }

    VideoCapability getEncodeConfig(int paramVideoQuality,
            boolean paramMultiMode) {
        return resolveEncodeConfig(paramVideoQuality, paramMultiMode);
    }

    VideoCapability getDecodeConfig(boolean paramMultiModeEnabled,
            int paramVideoQuality, boolean paramMultiMode) {
        if (paramMultiModeEnabled) {
            // 已开启时沿用本端当前的编码分辨率
            return CapabilityTable.getCapability(encodeResolution);
        } else {
            // 解码配置根据本端的参数来
            return resolveEncodeConfig(paramVideoQuality, paramMultiMode);
        }
    }

    void applyAppConfig(int paramVideoQuality, boolean paramMultiMode,
            RtcConfig paramRtcConfig) {
        // 获取音频配置
        audioQuality = AudioConfigTable.qualityFor(paramMultiMode);

        // 获取本端默认的视频编码配置
        videoQualityLevel = HardwareCodecSelector
                .defaultLevelFor(paramMultiMode);

        // 获取AppKey允许的最大分辨率
        maxResolutionByAppKey = HardwareCodecSelector.mapCodecLevel(
                paramRtcConfig.limitVideoQuality, maxResolutionByAppKey);
        Trace.info("AVLimit",
                "AppKey limitVideoQuality -> " + paramRtcConfig.limitVideoQuality
                        + ", videoMaxResolutionByAppKey -> "
                        + maxResolutionByAppKey);

        // 获取发送分辨率
        encodeResolution = computeResolution(paramVideoQuality, paramMultiMode);

        // 获取最大分辨率
        maxEncodeResolution = Math.max(
                HardwareCodecSelector.getFallbackLevel(paramMultiMode),
                encodeResolution);

        // 重置多人模式标志
        multiModeEnabled = false;
    }

    void applyRtcParameter(rtc_parameter paramRtcParameter,
            boolean paramMultiModeEnabled) {
        audioCodecIndex = paramRtcParameter.audio_parameter;
        Trace.info("AVLimit", "audio codec index -> " + audioCodecIndex);

        videoCodecIndex = paramRtcParameter.video_parameter;
        Trace.info("AVLimit", "video codec index -> " + videoCodecIndex);

        Trace.info("AVLimit", "video other decode resolution index -> "
                + paramRtcParameter.video_resolution);
        videoMaxEncodeResolution = paramRtcParameter.video_resolution;

        encodeResolution = Math
                .min(encodeResolution, videoMaxEncodeResolution);
        encodeResolution = Math.min(encodeResolution, maxResolutionByAppKey);

        Trace.info("AVLimit",
                "video encode resolution index -> " + encodeResolution);
        multiModeEnabled = paramMultiModeEnabled;
    }

    int getMaxEncodeResolution() {
        return maxEncodeResolution;
    }

    int getAudioQuality() {
        return audioQuality;
    }

    int getVideoQualityLevel() {
        return videoQualityLevel;
    }

    VideoCapability getDecodeConfigFor(int paramVideoQuality,
            boolean paramMultiMode) {
        return resolveEncodeConfig(paramVideoQuality, paramMultiMode);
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
