/*
 * Holds process-wide engine state as public static fields: whether the engine is running, the
 * current call and session ids, call start time, network type, log level and channel profile.
 */
package com.netease.nrtc.engine.core;

import android.annotation.SuppressLint;
import android.content.Context;

public class EngineGlobals {
    /**
     * 音视频引擎是否已经启动标识
     */
    public static volatile boolean active = false;

    /**
     * 通话ID
     */
    public static volatile long callId = 0;

    /**
     * Read elsewhere, for example by ResolutionLimiter when it asks the hardware selector for a
     * level. It stays null until it is assigned.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext = null;

    /**
     * 会话ID
     */
    public static volatile String sessionId = null;

    /**
     * 开始通话的时间
     */
    public static volatile long startTime = 0L;

    /**
     * 网络类型
     */
    public static volatile int networkType;

    /**
     * 日志级别
     */
    public static volatile int logLevel = 1;

    /**
     * 频道场景 (0 默认, 1 通话, 2 直播)
     */
    public static volatile int channelProfile = 0;
}
