package com.netease.nrtc.engine.core;

/**
 * 底层传输数据传递的回调
 */
public interface RawDataCallback {

    /**
     * 发送数据
     */
    void onSend(byte[] data, int uid, int type);

    /**
     * 接收数据
     */
    void onReceive(byte[] data, int uid, int type);
}
