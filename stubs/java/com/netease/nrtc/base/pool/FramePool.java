// Stand-in for the engine's missing frame pool (com.netease.nrtc.base.pool.FramePool), written from
// VideoReceiverImpl: hands out frames whose data buffer holds at least the asked length, and takes them back.
package com.netease.nrtc.base.pool;

import com.netease.nrtc.video.VideoFrame2;

import java.util.ArrayDeque;
import java.util.List;

public class FramePool<T extends VideoFrame2> {

    public interface Factory<T> {
        T create();
    }

    private final ArrayDeque<T> free = new ArrayDeque<>();
    private final Factory<T> factory;
    private final int capacity;

    public FramePool(int capacity, Factory<T> factory) {
        this.capacity = capacity;
        this.factory = factory;
    }

    public synchronized T obtain(int length) {
        T frame = free.poll();
        if (frame == null) {
            frame = factory.create();
        }
        if (frame.data == null || frame.data.length < length) {
            frame.data = new byte[length];
        }
        frame.dataLen = 0;
        return frame;
    }

    @SuppressWarnings("unchecked")
    public synchronized void recycle(VideoFrame2 frame) {
        if (frame != null && free.size() < capacity && !free.contains(frame)) {
            free.push((T) frame);
        }
    }

    public void recycleAll(List<VideoFrame2> frames) {
        for (VideoFrame2 frame : frames) {
            recycle(frame);
        }
    }
}
