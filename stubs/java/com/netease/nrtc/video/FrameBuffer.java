// Stand-in for the engine's missing receive jitter queue (com.netease.nrtc.video.FrameBuffer), written from
// VideoReceiverImpl: frames wait in timestamp order for the decoder. push answers 0 when queued, -2 when a delta
// frame arrives before any key frame (discarded), -1 when the queue is full (the caller drains it).
package com.netease.nrtc.video;

import java.util.ArrayList;
import java.util.List;

public class FrameBuffer {

    private static final int CAPACITY = 30;

    private final List<VideoFrame2> frames = new ArrayList<>();
    private boolean haveKeyFrame;

    public synchronized int push(VideoFrame2 frame) {
        if (!frame.keyFrame && !haveKeyFrame) {
            return -2;
        }
        if (frames.size() >= CAPACITY) {
            haveKeyFrame = false;
            return -1;
        }
        haveKeyFrame = true;
        int i = frames.size();
        while (i > 0 && frames.get(i - 1).timestamp > frame.timestamp) {
            i--;
        }
        frames.add(i, frame);
        return 0;
    }

    public synchronized VideoFrame2 poll() {
        return frames.isEmpty() ? null : frames.remove(0);
    }

    public synchronized List<VideoFrame2> drain() {
        List<VideoFrame2> all = new ArrayList<>(frames);
        frames.clear();
        haveKeyFrame = false;
        return all;
    }
}
