// Stand-in for the engine's internal encoded video frame (com.netease.nrtc.video.VideoFrame2): the fields the
// sender fills before packing and the receiver fills from a packet.
package com.netease.nrtc.video;

public class VideoFrame2 {
    public byte[] data;
    public int dataLen;
    public int width;
    public int height;
    public int rotation;
    public byte frameType;
    public byte layer;
    public byte seq;
    public int flags;
    public boolean keyFrame;
    public long timestamp;
    public long pts;
    public long receiveTime;
}
