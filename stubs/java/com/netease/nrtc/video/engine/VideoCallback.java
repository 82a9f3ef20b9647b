// Stand-in for the engine's video event interface (com.netease.nrtc.video.engine.VideoCallback). Its one implementor,
// RtcEngineImpl, names the events in its own words; the video sender and receivers raise them under theirs. Each of
// the video classes' names hands on to the engine's name for the same event; the events the engine takes no note of
// (decoder, buffer, rotation and encoder statistics) end here.
package com.netease.nrtc.video.engine;

import com.netease.nrtc.sdk.common.VideoFrame;

public interface VideoCallback {

    void onVideoDeviceEvent(long uid, int event, String message);

    void onVideoCapturerStarted(boolean success);

    void onVideoCapturerStopped();

    void onVideoSenderCodecChanged(int codecType);

    void onFirstVideoFrameAvailable(long uid);

    void onFirstFrameRendered(long uid);

    void onVideoFpsReport(long uid, int fps);

    boolean filterVideoFrame(VideoFrame frame, boolean captureOrRender);

    void onSnapshotResult(long uid, boolean success, String path);

    void onFrameResolutionChanged(long uid, int width, int height, int rotation);

    default void onCameraEvent(long uid, int event, String message) {
        onVideoDeviceEvent(uid, event, message);
    }

    default void onCapturerStarted(boolean success) {
        onVideoCapturerStarted(success);
    }

    default void onCapturerStopped() {
        onVideoCapturerStopped();
    }

    default void onCodecChanged(int codecType) {
        onVideoSenderCodecChanged(codecType);
    }

    default void onFirstFrameAvailable(long uid) {
        onFirstVideoFrameAvailable(uid);
    }

    default void onFrameCount(long uid, int fps) {
        onVideoFpsReport(uid, fps);
    }

    default boolean onVideoFrameFilter(VideoFrame frame, boolean captureOrRender) {
        return filterVideoFrame(frame, captureOrRender);
    }

    default void onFrameReady(long uid) {
    }

    default void onFirstFrameReadyForDecoder(long uid) {
    }

    default void onFrameBufferReset(long uid) {
    }

    default void onFrameDiscarded(long uid) {
    }

    default void onFrameRotationChanged(long uid, int rotation) {
    }

    default void onNativeResult(long uid, boolean success, String message) {
    }

    default void onEncodeStats(long uid, int width, int height, int durationMs) {
    }

    default void onCaptureReset(long uid) {
    }
}
