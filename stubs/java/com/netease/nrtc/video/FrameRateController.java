// Stand-in for the engine's missing frame rate limiter (com.netease.nrtc.video.FrameRateController), written from
// VideoSender2: frames come in at the capturer's rate and are let through at the target rate. The input rate is
// measured over each second; while it is unknown or not above the target, every frame passes, else the frames that
// would put the output above the target share are dropped.
package com.netease.nrtc.video;

import android.os.SystemClock;

public class FrameRateController {

    private int targetFps = 30;
    private long windowStartMs = -1;
    private int inputInWindow;
    private int outputInWindow;
    private int inputFps;
    private int outputFps;
    private boolean dropCurrent;

    public synchronized void setFrameRate(int fps) {
        if (fps > 0) {
            targetFps = fps;
        }
    }

    public synchronized int getTargetFps() {
        return targetFps;
    }

    /** A frame came in; shouldDrop then tells whether it is dropped. */
    public synchronized void onFrame() {
        long now = SystemClock.elapsedRealtime();
        if (windowStartMs < 0) {
            windowStartMs = now;
        } else if (now - windowStartMs >= 1000) {
            inputFps = (int) (inputInWindow * 1000L / (now - windowStartMs));
            outputFps = (int) (outputInWindow * 1000L / (now - windowStartMs));
            inputInWindow = 0;
            outputInWindow = 0;
            windowStartMs = now;
        }
        inputInWindow++;
        dropCurrent = inputFps > targetFps && (long) (outputInWindow + 1) * inputFps > (long) targetFps * inputInWindow;
        if (!dropCurrent) {
            outputInWindow++;
        }
    }

    public synchronized boolean shouldDrop() {
        return dropCurrent;
    }

    public synchronized int getInputFps() {
        return inputFps;
    }

    public synchronized int getOutputFps() {
        return outputFps;
    }
}
