// Stand-in for the engine's local recorder interface (com.netease.nrtc.rec.RecEngine), declared from RtcEngineImpl.
package com.netease.nrtc.rec;

public interface RecEngine {

    interface Callback {
        void onAudioRecordingCompletion(String file);

        void onAVRecordingCompletion(long uid, String file);
    }

    interface StateListener {
        void onLowStorageSpace(long availableBytes);
    }

    boolean init(Callback callback, StateListener listener, String dir);

    boolean startAudioRecording();

    boolean stopAudioRecording();

    boolean startAVRecording(long uid);

    boolean stopAVRecording(long uid);

    void stopAll();
}
