// Stand-in for the engine's missing codec type table (com.netease.nrtc.video.codec.CodecTypes), written from
// HardwareCodecSelector, which turns a configured codec name into the type id it returns. The ids are the ones
// HardwareCodecSelector returns (1 software encoder, 2 software decoder, 4 hardware codec, 5 low-latency software
// encoder); the names are this stand-in's own.
package com.netease.nrtc.video.codec;

public final class CodecTypes {

    private static final String[] NAMES = {null, "sw", "sw_decoder", null, "hw", "sw_low_latency"};

    private CodecTypes() {
    }

    /** The type id of a codec name, or 0 for an unknown name. */
    public static int fromName(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i] != null && NAMES[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return 0;
    }

    /** The name of a type id, or null for an unknown id. */
    public static String getName(int type) {
        return type >= 0 && type < NAMES.length ? NAMES[type] : null;
    }
}
