/*
 * Immutable width, height and frame-rate triple; isValid requires all three to be positive, and
 * toString prints it as text such as 352x288@15.
 */
package com.netease.nrtc.video.engine;

/**
 * @Description: Video capability fixed frame size
 */
public class VideoCapability {

    public final int width;
    public final int height;
    public final int fps;

    public VideoCapability(int w, int h, int f) {
        width = w;
        height = h;
        fps = f;
    }

    public boolean isValid() {
        return (width > 0) && (height > 0) && (fps > 0);
    }

    @Override
    public String toString() {
        return width + "x" + height + "@" + fps;
    }

}
