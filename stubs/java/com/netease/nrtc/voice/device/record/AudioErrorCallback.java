// Stand-in for the engine's missing capture state callback (com.netease.nrtc.voice.device.record.AudioErrorCallback),
// written from AudioRecordSource.
package com.netease.nrtc.voice.device.record;

public interface AudioErrorCallback {

    void onRecordStarting();

    void onRecordStarted();

    void onRecordStopped();

    void onError(String message);

    void onFatalError(String message);
}
