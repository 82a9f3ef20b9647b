// Stand-in for the engine's encoder output callback (com.netease.nrtc.video.FrameEncodedCallback), implemented by
// VideoSender2: one encoded frame (frameType 1 is a key frame).
package com.netease.nrtc.video;

import java.nio.ByteBuffer;

public interface FrameEncodedCallback {

    int onEncoded(ByteBuffer data, int size, int width, int height, byte frameType, byte layer, long timestampUs, int rotation);
}
