// Stand-in for the engine's missing hardware video encoder check (com.netease.nrtc.video.codec.VideoHardwareEncoderHelper),
// written from HardwareCodecSelector: the platform's MediaCodecList is asked for a hardware H.264 encoder (through
// VideoHardwareDecoderHelper's scan), and enable/disable switch its use on and off.
package com.netease.nrtc.video.codec;

public final class VideoHardwareEncoderHelper {

    private static volatile boolean enabled = true;

    private VideoHardwareEncoderHelper() {
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    /** True when the platform lists a hardware H.264 encoder. */
    public static boolean isSupported() {
        return VideoHardwareDecoderHelper.hasHardwareAvc(true);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Supported and not switched off. */
    public static boolean isAvailable() {
        return enabled && isSupported();
    }
}
