// Stand-in for the engine's missing packet reader (com.netease.nrtc.video.packet.parser.PacketParser), written from
// VideoReceiverImpl: reads the header FramePacker writes and copies the frame data into the frame. parse answers
// the data length, or -1 for a packet that is too short for its header or its data.
package com.netease.nrtc.video.packet.parser;

import com.netease.nrtc.video.VideoFrame2;
import com.netease.nrtc.video.packet.FramePacker;

import java.nio.ByteBuffer;

public class PacketParser {

    public int parse(byte[] packet, int length, VideoFrame2 frame, int protocolVersion) {
        int header = FramePacker.headerSize(protocolVersion);
        if (packet == null || length < header) {
            return -1;
        }
        ByteBuffer b = ByteBuffer.wrap(packet, 0, length);
        b.get();
        frame.seq = b.get();
        frame.width = b.getShort() & 0xFFFF;
        frame.height = b.getShort() & 0xFFFF;
        frame.rotation = b.getShort() & 0xFFFF;
        frame.pts = b.getLong();
        int dataLen = b.getInt();
        if (protocolVersion >= 1) {
            frame.frameType = b.get();
            frame.layer = b.get();
            frame.flags = b.getShort() & 0xFFFF;
        }
        if (dataLen <= 0 || header + dataLen > length) {
            return -1;
        }
        if (frame.data == null || frame.data.length < dataLen) {
            frame.data = new byte[dataLen];
        }
        b.get(frame.data, 0, dataLen);
        frame.dataLen = dataLen;
        return dataLen;
    }
}
