// Stand-in for the engine's missing packet writer (com.netease.nrtc.video.packet.FramePacker), written from
// VideoSender2, which leaves 24 bytes before the frame data for the header. The layout is this stand-in's own and
// PacketParser reads it back: version, sequence, width, height, rotation (16 bits each after the first two bytes),
// the timestamp (64 bits), the data length (32 bits); from protocol version 1 on, frame type, layer and flags
// (16 bits) follow, making 24 bytes instead of 20. Big-endian. pack answers the packet's length.
package com.netease.nrtc.video.packet;

import com.netease.nrtc.video.VideoFrame2;

import java.nio.ByteBuffer;

public class FramePacker {

    public static int headerSize(int protocolVersion) {
        return protocolVersion >= 1 ? 24 : 20;
    }

    public int pack(VideoFrame2 frame, byte[] out, int protocolVersion) {
        ByteBuffer b = ByteBuffer.wrap(out);
        b.put((byte) protocolVersion).put(frame.seq)
                .putShort((short) frame.width).putShort((short) frame.height).putShort((short) frame.rotation)
                .putLong(frame.timestamp).putInt(frame.dataLen);
        if (protocolVersion >= 1) {
            b.put(frame.frameType).put(frame.layer).putShort((short) frame.flags);
        }
        b.put(frame.data, 0, frame.dataLen);
        return b.position();
    }
}
