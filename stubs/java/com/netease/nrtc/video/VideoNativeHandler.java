// Stand-in for the engine's native video event handler (com.netease.nrtc.video.VideoNativeHandler): the codec
// reports through it to its listener (the video sender or a receiver).
package com.netease.nrtc.video;

import android.content.Context;

public class VideoNativeHandler {

    /** The sender and the receivers each take the events that concern them. */
    public interface VideoNativeListener {
        default void onSnapshotResult(long id, boolean success, String message) {
        }

        default void onEncodeStats(int width, int height, int durationMs) {
        }

        default void reportFrameCount(int fps) {
        }

        default void onCaptureReset() {
        }

        default void onFrameResolutionChanged(int width, int height, int parValue) {
        }

        default void onFrameRotationChanged(int rotation) {
        }

        default void onNativeResult(long id, boolean success, String message) {
        }
    }

    private final long sessionId;
    private final VideoNativeListener listener;

    public VideoNativeHandler(Context context, long sessionId, VideoNativeListener listener) {
        this.sessionId = sessionId;
        this.listener = listener;
    }

    public long getSessionId() {
        return sessionId;
    }

    public VideoNativeListener getListener() {
        return listener;
    }
}
