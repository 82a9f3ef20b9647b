// Stand-in for the engine's missing byte helper (com.netease.nrtc.base.ByteUtils), written from its caller HttpUtil.
package com.netease.nrtc.base;

public final class ByteUtils {

    private ByteUtils() {
    }

    public static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }
}
