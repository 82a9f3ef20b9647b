package com.netease.nrtc.engine.core;

public class MediaInfo {

    public long timestamp;
    public int level;
    public int type;
}
