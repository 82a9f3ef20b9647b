// Stand-in for the engine's missing size value (com.netease.nrtc.base.FrameSize), written from its callers
// (AspectRatioMatcher, VideoDeviceInfo).
package com.netease.nrtc.base;

public class FrameSize {

    private final int width;
    private final int height;

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
