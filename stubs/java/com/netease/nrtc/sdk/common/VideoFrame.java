// Stand-in for the engine's public video frame (com.netease.nrtc.sdk.common.VideoFrame) that the frame filter gets:
// the fields VideoSender2 fills and reads back.
package com.netease.nrtc.sdk.common;

public class VideoFrame {
    public byte[] data;
    public byte[] dataMirror;
    public boolean dualInput;
    public int dataLen;
    public int width;
    public int height;
    public int rotation;
    public int format;
}
