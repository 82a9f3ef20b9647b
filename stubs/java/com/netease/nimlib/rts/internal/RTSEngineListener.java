// Stand-in for the SDK's listener of a real-time session data engine, declared from what RTSEngineImpl calls.
package com.netease.nimlib.rts.internal;

public interface RTSEngineListener {

    void onLoginResult(int code, String recordFile);

    void onConnected();

    void onDisconnected();

    void onUserJoin(long uid);

    void onUserLeave(long uid, int reason);

    void onReceiveData(byte[] data, int len, long channelId);

    void onError(int error);
}
