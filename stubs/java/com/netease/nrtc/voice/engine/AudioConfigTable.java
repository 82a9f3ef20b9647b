// Stand-in for the engine's audio codec tables (com.netease.nrtc.voice.engine.AudioConfigTable), written from
// ResolutionLimiter: the audio profile for the codec index the peers agreed on, and the audio quality for a call
// (the larger one-to-one). The numbers are this stand-in's own.
package com.netease.nrtc.voice.engine;

public final class AudioConfigTable {

    private AudioConfigTable() {
    }

    /** Codec index 0 (speech) and any unknown index use profile 0; the others keep their number. */
    public static int profileForCodec(int codecIndex) {
        return codecIndex > 0 && codecIndex <= 3 ? codecIndex : 0;
    }

    public static int qualityFor(boolean multiMode) {
        return multiMode ? 1 : 2;
    }
}
