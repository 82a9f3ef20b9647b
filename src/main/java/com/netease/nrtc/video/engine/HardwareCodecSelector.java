/*
 * Decides codec types and level values for video from ConfigStore overrides, CPU level, device
 * type and frame size, and switches the hardware encoder and decoder helpers on or off. A
 * non-empty configured codec name wins first, then a configured hardware flag, then size and CPU
 * rules that defer to the helpers' availability. Level values come from the 1-to-7 table in
 * mapCodecLevel, picked by CPU level and then capped by device type and latency in clampLevel. The
 * two override flags are shared static state created by init(), which must run before any method
 * reads them.
 */
package com.netease.nrtc.video.engine;

import android.content.Context;

import com.netease.nrtc.config.CompatKeys;
import com.netease.nrtc.config.ConfigStore;
import com.netease.nrtc.base.Preconditions;
import com.netease.nrtc.base.StringUtil2;
import com.netease.nrtc.utility.CpuInfo;
import com.netease.nrtc.utility.device.DeviceInfo;
import com.netease.nrtc.video.codec.CodecTypes;
import com.netease.nrtc.video.codec.VideoHardwareDecoderHelper;
import com.netease.nrtc.video.codec.VideoHardwareEncoderHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Description: 硬件编解码选择策略
 */
public class HardwareCodecSelector {

    /**
     * Null until init(); when an override is true, the should-use checks re-enable the helper and
     * skip the size, CPU and device rules.
     */
    private static AtomicBoolean decoderOverride;
    private static AtomicBoolean encoderOverride;

    /**
     * The switch repeats mapCodecLevel's table, so the baseline only matters outside 1 to 7, where
     * it yields 6; level 9 gives 6 and level 5 gives 10.
     */
    public static int getProfileForLevel(int level) {
        int baseline;
        switch (level) {
            case 1:
                baseline = 2;
                break;
            case 2:
                baseline = 4;
                break;
            case 3:
                baseline = 5;
                break;
            case 5:
                baseline = 10;
                break;
            case 6:
                baseline = 8;
                break;
            case 7:
                baseline = 11;
                break;
            case 4:
            default:
                baseline = 6;
                break;
        }

        return mapCodecLevel(level, baseline);
    }

    /**
     * Thresholds rise in pixel order but the codes do not: up to 720*720 gives 6, up to 1280*720
     * gives 5, up to 1920*1080 gives 7, and anything larger gives 5. For example 640x480 (307200)
     * gives 4 and 1280x720 (921600) gives 5.
     */
    public static int getLevelForResolution(int height, int width) {
        Preconditions.checkArgument(height * width > 0);
        long pixels = height * width;
        if (pixels <= (long) (160 * 240)) {
            return 1;
        }
        if (pixels <= (long) (352 * 288)) {
            return 2;
        }
        if (pixels <= (long) (320 * 480)) {
            return 3;
        }
        if (pixels <= (long) (640 * 480)) {
            return 4;
        }
        if (pixels <= (long) (720 * 720)) {
            return 6;
        }
        if (pixels <= (long) (1280 * 720)) {
            return 5;
        }
        if (pixels <= (long) (1920 * 1080)) {
            return 7;
        }
        return 5;
    }

    /**
     * Reads the decoder keys from ConfigStore: a non-empty codec name is converted by
     * CodecTypes.fromName; otherwise 4 comes back when the hardware decoder is available and
     * HW_DECODER is set, or when the size rule accepts it, else 2.
     */
    public static int selectEncoderType(int level, int height, int width) {
        if (ConfigStore.has(CompatKeys.DECODER_CODEC)) {
            String encodeCodec = (String) ConfigStore.get(CompatKeys.DECODER_CODEC);
            if (StringUtil2.isNotEmpty(encodeCodec)) {
                return CodecTypes.fromName(encodeCodec);
            }
        }

        if (isHwDecoderAvailable()
                && ConfigStore.has(CompatKeys.HW_DECODER)) {
            return 4;
        }

        if (shouldUseHwDecoder(height, width)) {
            return 4;
        }
        return 2;
    }

    /**
     * Same order as selectEncoderType but with the encoder keys and shouldUseHwEncoderForSize;
     * after those, lowLatency picks 5 over the default 1.
     */
    public static int chooseEncoderType(Context context, int level, int height, int width, boolean lowLatency) {

        if (ConfigStore.has(CompatKeys.ENCODER_CODEC)) {
            String encodeCodec = (String) ConfigStore.get(CompatKeys.ENCODER_CODEC);
            if (StringUtil2.isNotEmpty(encodeCodec)) {
                return CodecTypes.fromName(encodeCodec);
            }
        }

        if (isHwEncoderAvailable()
                && ConfigStore.has(CompatKeys.HW_ENCODER)) {
            return 4;
        }
        if (shouldUseHwEncoderForSize(context, height, width)) {
            return 4;
        }
        if (lowLatency) {
            return 5;
        }
        return 1;
    }

    /**
     * Both caps compare against getProfileForLevel values 6 and 10. On device types other than 10
     * and 20 a level above 6 drops to 5 (low latency) or 6; anything still above 10 drops to 6 or
     * 10. For example 11 on type 20 without low latency ends at 10, and 8 on another type ends at
     * 6.
     */
    private static int clampLevel(Context context, int level, boolean lowLatency) {
        int deviceInfo = DeviceInfo.getType(context.getApplicationContext());
        if (level > getProfileForLevel(4) && deviceInfo != 10 && deviceInfo != 20) {
            level = lowLatency ? getProfileForLevel(3) : getProfileForLevel(4);
        }
        if (level > getProfileForLevel(5)) {
            return lowLatency ? getProfileForLevel(4) : getProfileForLevel(5);
        }
        return level;
    }

    public static int getRecommendedLevel(Context context, boolean lowLatency) {
        return computeLevel(context, lowLatency);
    }

    public static int defaultLevelFor(boolean lowLatency) {
        return 5;
    }

    /**
     * Calling it again replaces both flags with fresh false ones, clearing any override, and
     * re-enables both helpers.
     */
    public static void init() {
        encoderOverride = new AtomicBoolean(false);
        decoderOverride = new AtomicBoolean(false);
        VideoHardwareDecoderHelper.enable();
        VideoHardwareEncoderHelper.enable();
    }

    /**
     * With the override set the encoder helper is enabled first; without it only device types 10
     * and 20 can reach the availability check.
     */
    private static boolean shouldUseHwEncoder(Context context) {
        if (encoderOverride.get()) {
            VideoHardwareEncoderHelper.enable();
        } else {
            int model = DeviceInfo.getType(context.getApplicationContext());
            if (model != 20 && model != 10) {
                return false;
            }
        }
        return VideoHardwareEncoderHelper.isAvailable();
    }

    /**
     * Without override, 320*480 pixels or fewer never qualify, and sizes strictly between 320*480
     * and 640*480 are refused on CPU level 7 or higher unless the device type is 10; exactly
     * 640x480 goes on to availability. For example 480x400 (192000) on CPU level 8 and type 20
     * returns false.
     */
    private static boolean shouldUseHwEncoderForSize(Context context, int height, int width) {
        if (encoderOverride.get()) {
            VideoHardwareEncoderHelper.enable();
        } else {
            long pixels = height * width;
            if (pixels <= (long) (320 * 480)) {
                return false;
            }
            if (pixels > (long) (320 * 480)
                    && pixels < (long) (640 * 480)
                    && CpuInfo.getLevel() >= 7
                    && DeviceInfo.getType(context.getApplicationContext()) != 10) {
                return false;
            }

        }
        return VideoHardwareEncoderHelper.isAvailable();
    }

    public static int mapCodecLevel(int level, int fallback) {
        switch (level) {
            case 1:
                return 2;
            case 2:
                return 4;
            case 3:
                return 5;
            case 4:
                return 6;
            case 5:
                return 10;
            case 6:
                return 8;
            case 7:
                return 11;
            default:
                return fallback;
        }
    }

    /**
     * CPU level 1 gives 2, levels 2 to 5 give 4, levels 8 to 10 give 10 when shouldUseHwEncoder
     * agrees and 6 otherwise, and every other level, unknown ones included, gives 6; clampLevel
     * then applies the device and latency caps.
     */
    private static int computeLevel(Context context, boolean lowLatency) {
        int rawLevel;
        switch (CpuInfo.getLevel()) {
            case 1:
                rawLevel = 1;
                rawLevel = getProfileForLevel(rawLevel);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                rawLevel = 2;
                rawLevel = getProfileForLevel(rawLevel);
                break;
            case 6:
            case 7:
            default:
                rawLevel = 4;
                rawLevel = getProfileForLevel(rawLevel);
                break;
            case 8:
            case 9:
            case 10:
                if (shouldUseHwEncoder(context)) {
                    rawLevel = 5;
                    rawLevel = getProfileForLevel(rawLevel);
                    break;
                } else {
                    rawLevel = getProfileForLevel(4);
                    break;
                }
        }

        return clampLevel(context, rawLevel, lowLatency);
    }

    public static void setEncoderOverride(boolean override) {
        encoderOverride.set(override);
    }

    public static boolean isEncoderOverride() {
        return encoderOverride.get();
    }

    public static boolean isAutoEncoder() {
        return !isEncoderOverride() && VideoHardwareEncoderHelper.isEnabled();
    }

    public static boolean isAutoDecoder() {
        return !isDecoderOverride() && VideoHardwareDecoderHelper.isEnabled();
    }

    /**
     * 2 means override on, 0 means helper enabled without override, 1 means neither.
     */
    public static int getEncodeMode() {
        return isEncoderOverride() ? 2 : VideoHardwareEncoderHelper.isEnabled() ? 0 : 1;
    }

    public static boolean isHwSupportedLevel(int classification) {
        switch (classification) {
            case 1:
            case 2:
            case 3:
                return false;
            case 4:
                return true;
            default:
                return false;
        }
    }

    public static void setDecoderOverride(boolean override) {
        decoderOverride.set(override);
    }

    public static boolean isDecoderOverride() {
        return decoderOverride.get();
    }

    /**
     * Unlike the encoder rule, the bounds are inclusive and device type plays no part: without
     * override, up to 320*480 pixels is refused, and up to 640*480 is refused on CPU level 7 or
     * higher.
     */
    private static boolean shouldUseHwDecoder(int height, int width) {
        if (decoderOverride.get()) {
            VideoHardwareDecoderHelper.enable();
        } else {
            long area = height * width;
            if (area <= (long) (320 * 480)) {
                return false;
            }
            if (CpuInfo.getLevel() >= 7
                    && area <= (long) (640 * 480)) {
                return false;
            }
        }
        return VideoHardwareDecoderHelper.isAvailable();
    }

    public static void setHwEncoderEnabled(boolean enable) {
        if (enable) {
            VideoHardwareEncoderHelper.enable();
        } else {
            VideoHardwareEncoderHelper.disable();
        }
    }

    public static boolean isHwEncoderSupported() {
        return VideoHardwareEncoderHelper.isSupported();
    }

    public static void setHwDecoderEnabled(boolean enable) {
        if (enable) {
            VideoHardwareDecoderHelper.enable();
        } else {
            VideoHardwareDecoderHelper.disable();
        }
    }

    public static boolean isHwDecoderSupported() {
        return VideoHardwareDecoderHelper.isSupported();
    }

    public static boolean isHwEncoderAvailable() {
        return VideoHardwareEncoderHelper.isAvailable();
    }

    /**
     * Low latency returns 11 directly; otherwise the CPU-based table applies.
     */
    public static int getFallbackLevel(boolean lowLatency) {
        if (lowLatency) {
            return 11;
        }
        return getCpuBasedLevel();
    }

    public static boolean isHwDecoderAvailable() {
        return VideoHardwareDecoderHelper.isAvailable();
    }

    /**
     * Level 5 and any level outside 1 to 4 share tier 2.
     */
    public static int getCpuTierIndex() {
        switch (CpuInfo.getLevel()) {
            case 1:
            case 2:
                return 0;
            case 3:
            case 4:
                return 1;
            case 5:
            default:
                return 2;
        }
    }

    /**
     * CPU 1 maps to 2, 2 and 3 to 4, 4 and 5 to 5, and every other level to 6, after passing
     * through getProfileForLevel.
     */
    private static int getCpuBasedLevel() {
        int rawLevel;
        switch (CpuInfo.getLevel()) {
            case 1:
                rawLevel = 1;
                break;
            case 2:
            case 3:
                rawLevel = 2;
                break;
            case 4:
            case 5:
                rawLevel = 3;
                break;
            case 6:
            case 7:
            default:
                rawLevel = 4;
                break;
        }
        return getProfileForLevel(rawLevel);
    }
}
