// Stand-in for the SDK's real-time session data engine base, declared from its implementation RTSEngineImpl.
package com.netease.nimlib.rts.internal;

public abstract class RTSEngine {

    public abstract boolean start(RTSConfig config) throws IllegalArgumentException;

    public abstract boolean isReady();

    public abstract boolean sendData(byte[] data, int len, long channelId);

    public abstract void stop();

    public abstract void release();
}
