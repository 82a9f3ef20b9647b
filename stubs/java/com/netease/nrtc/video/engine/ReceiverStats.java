// Stand-in for the engine's receive statistics of one remote user (com.netease.nrtc.video.engine.ReceiverStats).
package com.netease.nrtc.video.engine;

public class ReceiverStats {
    public int width;
    public int height;
    public int rotation;
    public long receivedFrames;
    public long decodedFrames;
    public int receivedFps;
    public int decodedFps;
    public int renderedFps;
}
