// Stand-in for the engine's renderer events (com.netease.nrtc.video.render.RendererEvents): a renderer tells its
// owner that a frame is on screen. Only the receivers take note of it.
package com.netease.nrtc.video.render;

public interface RendererEvents {

    default void notifyFrameReady() {
    }
}
