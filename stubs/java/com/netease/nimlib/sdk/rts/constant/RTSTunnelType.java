// Stand-in for the IM SDK's real-time session tunnel types: each is sent to the server as its byte value.
package com.netease.nimlib.sdk.rts.constant;

public enum RTSTunnelType {
    AUDIO((byte) 1),
    DATA((byte) 2);

    private final byte value;

    RTSTunnelType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
