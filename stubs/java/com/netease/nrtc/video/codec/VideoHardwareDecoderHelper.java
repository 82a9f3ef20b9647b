// Stand-in for the engine's missing hardware video decoder check (com.netease.nrtc.video.codec.VideoHardwareDecoderHelper),
// written from HardwareCodecSelector: the platform's MediaCodecList is asked for a hardware H.264 decoder, and
// enable/disable switch its use on and off.
package com.netease.nrtc.video.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

public final class VideoHardwareDecoderHelper {

    private static volatile boolean enabled = true;

    private VideoHardwareDecoderHelper() {
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    /** True when the platform lists a hardware H.264 decoder. */
    public static boolean isSupported() {
        return hasHardwareAvc(false);
    }

    /** True when the platform lists a hardware H.264 codec of the kind asked for (encoder or decoder). */
    static boolean hasHardwareAvc(boolean encoder) {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (info.isEncoder() != encoder || !isHardware(info)) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if ("video/avc".equalsIgnoreCase(type)) {
                        return true;
                    }
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        return false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Supported and not switched off. */
    public static boolean isAvailable() {
        return enabled && isSupported();
    }

    private static boolean isHardware(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= 29) {
            return info.isHardwareAccelerated();
        }
        String name = info.getName();
        return !name.startsWith("OMX.google.") && !name.startsWith("c2.android.");
    }
}
